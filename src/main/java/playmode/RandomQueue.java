/*
 * Shuffle playback over a private copy of the list, where queue holds the shuffled order,
 * randomCursor the current place in it, and startCursor the place where the current pass began.
 * The callbacks rebuild or extend the copy. moveToNext and moveToPrevious move the cursor and map
 * the song under it back to an index in items through the listener, so the listener must be set
 * before stepping. When the cursor comes round to startCursor, the copy is reshuffled and a new
 * pass starts.
 */
package playmode;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import common.AppLog;
import common.ListUtils;

public class RandomQueue<T> extends PlayQueue<T> {
    private final List<T> queue = new ArrayList<>();
    private final Random random = new Random();
    private int randomCursor;
    private int startCursor;
    /**
     * Set when an automatic step in repeatMode 2 or 3 stops at the end of a pass; the next
     * moveToNext reshuffles first, and list changes clear the flag.
     */
    private boolean pendingReshuffle;
    /**
     * Counts steps taken back and not yet retraced; while it is positive, a forward step that
     * reaches startCursor does not reshuffle.
     */
    private int backwardCount;

    public RandomQueue(int loop) {
        super(0, loop);
    }

    private int findIndex(List<T> items, T object) {
        int index = ListUtils.indexOf(items, item -> isSameItem(object, item));

        // Returns 0 rather than -1 when nothing matches, so an unknown song maps to the first
        // index.
        return index == -1 ? 0 : index;
    }

    private boolean isSameItem(Object target, Object item) {
        return listener.isSameItem((T) item, (T) target);
    }

    // Shuffles the front and the last third separately, then rotates the list by oldIndex
    private void reshuffleQueue(List<T> queue, int oldIndex) {
        Collections.rotate(queue, -startCursor); // the pass just played from 0, its last song last
        int size = queue.size();
        // With two or fewer songs nothing is shuffled, and both cursors restart at 0.
        if (size <= 2) {
            startCursor = randomCursor = 0;
        } else {
            // Example: 9 songs give a reshuffleCount of 3 and a frontBound of 6, so positions 0 to
            // 5 and 6 to 8 are shuffled separately, and the last three songs of the old pass stay
            // in the last three places.
            int reshuffleCount = Math.max(size / 3, 1);
            int frontBound = size - reshuffleCount;
            this.shuffleRange(queue, 0, frontBound);
            this.shuffleRange(queue, frontBound, size);
            Collections.rotate(queue, oldIndex);
            startCursor = oldIndex;
            randomCursor = oldIndex;
            if (AppLog.DEBUG) {
                Log.e("jdoe", "reshuffleQueue :" + this.queue + " mRandomCursor:" + randomCursor);
            }
        }
    }

    // Shuffles the range [startIndex, endIndex) in place
    private void shuffleRange(List<T> list, int startIndex, int endIndex) {
        // Each step swaps position i-1 with a random position in [startIndex, i-2]: the inner set
        // returns the displaced value and the outer set writes it to i-1. A range of one element
        // or none is left as it is. For [0,3), i=3 swaps position 2 with 0 or 1, then i=2 swaps
        // positions 1 and 0.
        for (int i = endIndex; i > startIndex + 1; --i) {
            int nextInt = random.nextInt(i - 1 - startIndex) + startIndex;
            list.set(i - 1, list.set(nextInt, list.get(i - 1)));
        }
    }

    @Override
    public List<T> getQueue() {
        return this.queue;
    }

    @Override
    public NextStep moveToNext(List<T> items, int nowPlayingIndex, boolean isAuto) {
        boolean shouldPause = false;
        // After backward steps, this forward step uses up one of them and cannot trigger the
        // startCursor reshuffle below.
        boolean dependOnCurrent = backwardCount == 0;
        if (!dependOnCurrent) {
            --backwardCount;
        }
        if (AppLog.DEBUG) {
            Log.e("jdoe", "moveToNext mRandomCursor1:" + queue.get(randomCursor));
        }

        // A pause at the end of the previous pass left the reshuffle for this call; it rotates the
        // new order around nowPlayingIndex and puts the cursor there.
        if (pendingReshuffle) {
            pendingReshuffle = false;
            reshuffleQueue(queue, nowPlayingIndex);
        } else {
            int lastIndex = items.size() - 1;
            // Automatic steps with no play-next count follow the repeat mode. repeatMode 0 matches
            // neither branch, so the cursor stays and the same song comes back.
            if (!counter.hasCount() && repeatMode != 1 && isAuto) {
                if (repeatMode == 2) {
                    // With a single item, or the cursor on the last song before startCursor, this
                    // pauses and leaves the reshuffle for the next call. Otherwise it steps one place.
                    if (lastIndex == 0 || (randomCursor + 1) % items.size() == startCursor) {
                        pendingReshuffle = true;
                        shouldPause = true;
                    } else {
                        randomCursor = (randomCursor + 1) % items.size();
                    }
                } else if (repeatMode == 3) {
                    // repeatMode 3 never moves the cursor on an automatic step and always pauses;
                    // it arms a reshuffle only when the cursor sits on the pass start.
                    if (lastIndex == 0 || randomCursor == startCursor) {
                        pendingReshuffle = true;
                    }
                    shouldPause = true;
                }
            } else {
                // Manual steps, repeatMode 1 and play-next songs advance with wraparound. Reaching
                // startCursor means the pass is complete, so a new pass is shuffled unless
                // backward steps are still being retraced.
                counter.decrement();
                randomCursor = (randomCursor + 1) % items.size();
                if (dependOnCurrent && randomCursor == startCursor) {
                    reshuffleQueue(queue, nowPlayingIndex);
                }
            }
        }
        if (AppLog.DEBUG) {
            Log.e("jdoe", "moveToNext mRandomCursor2:" + queue.get(randomCursor));
        }

        // The cursor indexes the shuffled copy, so the song at that position is looked up in items
        // to give the caller an index.
        int result = findIndex(items, this.queue.get(randomCursor));

        return new NextStep(result, shouldPause);
    }

    @Override
    public NextStep moveToPrevious(List<T> items, int nowPlayingIndex) {
        // Steps back without reshuffling and records the step, so that later forward moves retrace
        // it.
        ++backwardCount;
        --randomCursor;
        if (randomCursor < 0) {
            randomCursor = items.size() - 1;
        }

        int index = findIndex(items, queue.get(randomCursor));
        return new NextStep(index, false);
    }

    @Override
    public void onQueueAdded(List<T> items, List<T> addedItems, int nowPlayingIndex, T nowPlayingItem) {
        super.onQueueAdded(items, addedItems, nowPlayingIndex, nowPlayingItem);
        pendingReshuffle = false;
        if (AppLog.DEBUG) {
            Log.e("jdoe", "onQueueAdded1 :" + this.queue + " mRandomCursor:" + randomCursor);
        }
        // New songs are appended and mixed only with positions after the cursor, so they can come
        // anywhere in the rest of the pass but never before the current song.
        queue.addAll(addedItems);
        shuffleRange(queue, randomCursor + 1, queue.size());
        if (AppLog.DEBUG) {
            Log.e("jdoe", "onQueueAdded2 :" + this.queue + " mRandomCursor:" + randomCursor);
        }
    }

    @Override
    public void onQueueAddedForNext(List<T> items, List<T> addedItems, int nowPlayingIndex, T nowPlayingItem) {
        super.onQueueAddedForNext(items, addedItems, nowPlayingIndex, nowPlayingItem);
        pendingReshuffle = false;
        if (AppLog.DEBUG) {
            Log.e("jdoe", "onQueueAddedForNext1 :" + this.queue + " mRandomCursor:" + randomCursor);
        }
        // Inserts right after the cursor so the songs play next in the given order. startCursor
        // shifts when the insertion lands at or before it, so it keeps pointing at the same song;
        // for example, with cursor 3, startCursor 4 and two songs added, the songs go to positions
        // 4 and 5 and startCursor becomes 6.
        int nextIndex = 0;
        if (!queue.isEmpty()) {
            nextIndex = randomCursor + 1;
            if (nextIndex <= startCursor) {
                startCursor += addedItems.size();
            }
        }

        queue.addAll(nextIndex, addedItems);
        if (AppLog.DEBUG) {
            Log.e("jdoe", "onQueueAddedForNext2 :" + this.queue + " mRandomCursor:" + randomCursor);
        }
    }

    @Override
    public void onQueueCleared(List<T> items, int nowPlayingIndex, T nowPlayingItem) {
        super.onQueueCleared(items, nowPlayingIndex, nowPlayingItem);
        pendingReshuffle = false;
        queue.clear();
        randomCursor = 0;
        startCursor = 0;
    }

    @Override
    public void onCurrentChanged(List<T> items, int nowPlayingIndex, T nowPlayingItem) {
        super.onCurrentChanged(items, nowPlayingIndex, nowPlayingItem);
        if (!queue.isEmpty()) {
            // Moves the cursor to the new song's place in the shuffled copy, or to 0 if the
            // listener matches no song.
            randomCursor = findIndex(queue, nowPlayingItem);
        }
    }

    @Override
    public void onQueueInitialized(List<T> items, int nowPlayingIndex, T nowPlayingItem) {
        pendingReshuffle = false;
        queue.clear();
        // Example: items [A,B,C,D] with nowPlayingIndex 2 start as [C,A,B,D]. Shuffling from
        // position 1 might give [C,B,D,A], and rotating by 2 then yields [D,A,C,B], so the cursor
        // at 2 is on C.
        queue.add(nowPlayingItem);

        int size = items.size();
        for (int i = 0; i < size; ++i) {
            if (i != nowPlayingIndex) {
                queue.add(items.get(i));
            }
        }

        this.shuffleRange(queue, 1, queue.size());
        Collections.rotate(queue, nowPlayingIndex);
        startCursor = nowPlayingIndex;
        randomCursor = nowPlayingIndex;
        if (AppLog.DEBUG) {
            Log.e("jdoe", "onQueueInitialized1 :" + this.queue + " mRandomCursor:" + randomCursor);
        }
    }

    @Override
    public void onQueueChanged(List<T> items, List<T> addedItems, int nowPlayingIndex, T nowPlayingItem) {
        super.onQueueChanged(items, addedItems, nowPlayingIndex, nowPlayingItem);
        // An empty list clears the copy; any other list rebuilds the copy around the current song.
        if (items.isEmpty()) {
            onQueueCleared(items, nowPlayingIndex, nowPlayingItem);
        } else {
            onQueueInitialized(items, nowPlayingIndex, nowPlayingItem);
        }
    }

    @Override
    public void onItemMoved(List<T> items, int from, int to) {
        // Moving an item only resets the play-next count, and the shuffled copy keeps its order.
        super.onItemMoved(items, from, to);
    }
}
