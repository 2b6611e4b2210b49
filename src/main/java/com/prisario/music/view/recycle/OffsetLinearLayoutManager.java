package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose vertical scroll offset is the real distance in pixels from the top of
 * the list, summed from the heights of the rows laid out so far. The stock value is an estimate
 * from average row heights, which jumps when rows differ in height. The state argument is not
 * read, so callers may pass null.
 */
public class OffsetLinearLayoutManager extends LinearLayoutManager {

    /**
     * Height of every row that has been laid out, by adapter position.
     */
    private final SparseIntArray heights = new SparseIntArray();

    public OffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            heights.put(getPosition(child), getDecoratedMeasuredHeight(child));
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            heights.put(getPosition(child), getDecoratedMeasuredHeight(child));
        }
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        int first = findFirstVisibleItemPosition();
        View firstView = first == RecyclerView.NO_POSITION ? null : findViewByPosition(first);
        if (firstView == null) {
            return 0;
        }
        // The part of the first visible row above the top edge, plus every row before it. Rows
        // above that were never laid out count as 0.
        int offset = getPaddingTop() - getDecoratedTop(firstView);
        for (int i = 0; i < first; i++) {
            offset += heights.get(i, 0);
        }
        return offset;
    }
}
