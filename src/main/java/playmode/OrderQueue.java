/*
 * Walks the list in its own order, turning each step into the next index and whether playback
 * should pause there.
 */
package playmode;

import java.util.List;

public class OrderQueue<T> extends PlayQueue<T> {
    public OrderQueue(int loop) {
        super(1, loop);
    }

    @Override
    public NextStep moveToNext(List<T> items, int nowPlayingIndex, boolean isAuto) {
        boolean shouldPause = false;
        int nextIndex = nowPlayingIndex;
        int lastIndex = items.size() - 1;
        // Queued play-next songs, repeatMode 1 and manual steps all advance with wraparound, using
        // up one play-next count; for example, 3 songs at index 2 go to index 0.
        if (counter.hasCount() || repeatMode == 1 || !isAuto) {
            this.counter.decrement();
            if (++nextIndex > lastIndex) {
                nextIndex = 0;
            }
        } else if (repeatMode == 2) {
            // at the end of the list: wrap around and pause
            if (lastIndex == 0 || nowPlayingIndex == lastIndex) {
                nextIndex = 0;
                shouldPause = true;
            } else {
                ++nextIndex;
            }
        } else if (repeatMode == 3) {
            // repeatMode 3 keeps the index and pauses, while repeatMode 0 matches no branch and
            // returns the same index without a pause.
            shouldPause = true;
        }

        return new NextStep(nextIndex, shouldPause);
    }

    @Override
    public NextStep moveToPrevious(List<T> items, int nowPlayingIndex) {
        int index = nowPlayingIndex - 1;
        // Stepping back from the first song wraps to the last one.
        if (index < 0) {
            index = items.size() - 1;
        }

        return new NextStep(index, false);
    }
}
