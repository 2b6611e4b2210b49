/*
 * Base for the play-order strategies: create builds a shuffle queue for type 0 and an ordered
 * queue for any other type, and subclasses answer moveToNext and moveToPrevious with a NextStep.
 * The player reports list changes through the on* callbacks. Here those callbacks only keep a
 * Counter of songs inserted to play next, which the shown subclasses check so that those songs
 * play through before the repeat mode applies. Two queues are equal when their class, type and
 * repeat mode match.
 */
package playmode;

import android.util.Log;

import music.controller.ItemEquality;

import java.util.List;

import common.AppLog;

public abstract class PlayQueue<T> {
    /**
     * The shown subclasses read it as follows: 0 keeps the current index, 1 cycles through the
     * list, 2 pauses after wrapping at the end of the list, and 3 pauses on every automatic step.
     */
    protected final int repeatMode;
    protected final Counter counter;
    protected ItemEquality<T> listener;
    protected final int type;

    PlayQueue(int type, int repeatMode) {
        this.type = type;
        this.repeatMode = repeatMode;
        counter = new Counter();
    }

    public static <T> PlayQueue<T> create(int type, int repeatMode) {
        switch (type) {
            case 0:
                return new RandomQueue<>(repeatMode);
            case 1:
            default:
                return new OrderQueue<>(repeatMode);
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getType() {
        return type;
    }

    /**
     * The shuffle subclass overrides this to return its own order.
     */
    public List<T> getQueue() {
        return null;
    }

    public boolean isRandom() {
        return type == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayQueue<?> that = (PlayQueue<?>) o;
        return type == that.type && repeatMode == that.repeatMode;
    }

    public abstract NextStep moveToNext(List<T> items, int nowPlayingIndex, boolean isAuto);

    public abstract NextStep moveToPrevious(List<T> items, int nowPlayingIndex);

    public void onQueueAdded(List<T> items, List<T> addedItems, int nowPlayingIndex, T nowPlayingItem) {
    }

    /**
     * When the added songs make up the whole list, one of them is taken as the song now playing
     * and is not counted. For example, 3 songs added to an empty list count 2, and 3 songs added
     * to a list that then holds 5 count 3.
     */
    public void onQueueAddedForNext(List<T> items, List<T> addedItems, int nowPlayingIndex, T nowPlayingItem) {
        int itemSize = items.size();
        int addedSize = addedItems.size();
        if (addedSize > 0) {
            counter.add(itemSize == addedSize ? addedSize - 1 : addedSize);
        }
    }

    public void onQueueCleared(List<T> items, int nowPlayingIndex, T nowPlayingItem) {
        counter.reset();
    }

    public void onCurrentChanged(List<T> items, int nowPlayingIndex, T nowPlayingItem) {
    }

    public void onQueueInitialized(List<T> items, int nowPlayingIndex, T nowPlayingItem) {
    }

    public void onQueueChanged(List<T> items, List<T> addedItems, int nowPlayingIndex, T nowPlayingItem) {
        // A replaced list drops any pending play-next count, and so do a cleared list and a moved
        // item.
        counter.reset();
    }

    public void onItemMoved(List<T> items, int from, int to) {
        counter.reset();
    }

    public void setListener(ItemEquality<T> listener) {
        this.listener = listener;
    }

    /**
     * isAtEnd returns the pause flag given to the constructor.
     */
    public static class NextStep {
        private final int index;
        private final boolean shouldPause;

        public NextStep(int nextIndex, boolean shouldPauseBefore) {
            index = nextIndex;
            shouldPause = shouldPauseBefore;
        }

        public int getIndex() {
            return index;
        }

        public boolean isAtEnd() {
            return shouldPause;
        }
    }

    /**
     * Counts the play-next songs still ahead: add is only called with non-negative values here,
     * decrement stops at zero, and reset only clears a positive count.
     */
    protected static class Counter {
        private int count;

        public void add(int value) {
            count += value;
            if (AppLog.DEBUG) {
                Log.e("jdoe", "append :" + count);
            }
        }

        public void reset() {
            if (count > 0) {
                count = 0;
            }
        }

        public void decrement() {
            if (count > 0) {
                --count;
            }
        }

        public boolean hasCount() {
            return count > 0;
        }
    }
}
