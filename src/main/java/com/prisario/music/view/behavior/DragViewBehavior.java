package com.prisario.music.view.behavior;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling-view behaviour whose dragging can be switched off. While off, the coordinator takes
 * the touches that start on the view and drops them, so dragging the view can neither scroll it
 * nor collapse the app bar; taps still reach it.
 */
public class DragViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    private boolean dragEnable = true;
    private float downY;
    private boolean blocking;

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (dragEnable) {
            blocking = false;
            return super.onInterceptTouchEvent(parent, child, ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                blocking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Taken once the finger has moved past the touch slop, so taps are not lost.
                int slop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
                if (!blocking && Math.abs(ev.getY() - downY) > slop
                        && parent.isPointInChildBounds(child, (int) ev.getX(), (int) ev.getY())) {
                    blocking = true;
                }
                break;
            default:
                break;
        }
        return blocking;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (blocking) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                blocking = false;
            }
            return true;
        }
        return super.onTouchEvent(parent, child, ev);
    }
}
