/*
 * Framed layout that tracks how long it has been visible since its content last changed.
 * visibleStartTime holds the elapsedRealtime at which the current visible span began, or 0 while
 * not visible. When the view is hidden, that span is added to visibleDuration.
 */
package com.prisario.music.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.view.square.SquareCornerFrameLayout;

public class MusicPlayAdLayout extends SquareCornerFrameLayout implements ViewGroup.OnHierarchyChangeListener {

    /**
     * elapsedRealtime keeps counting through deep sleep and is unaffected by wall-clock changes.
     */
    private long visibleStartTime;
    private long visibleDuration;

    public MusicPlayAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(this);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Resets the total for the new content. A visible span already in progress restarts from
        // now.
        visibleDuration = 0L;
        if (visibleStartTime > 0L) {
            visibleStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Uses the same reset as adding a child, so any change of content starts the count again.
        visibleDuration = 0L;
        if (visibleStartTime > 0L) {
            visibleStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Only the first VISIBLE starts a span, so repeated VISIBLE callbacks do not move the
            // start.
            if (visibleStartTime == 0L) {
                visibleStartTime = SystemClock.elapsedRealtime();
            }
        } else if (visibleStartTime > 0L) {
            // For example, shown at 10000 ms and hidden at 13500 ms adds 3500 ms to the total.
            visibleDuration += SystemClock.elapsedRealtime() - visibleStartTime;
            visibleStartTime = 0L;
        }
    }
}
