/*
 * Turns the raw touch stream into press, drag, tap and release callbacks for one listener. Every
 * gesture is taken from the children and handled in onTouchEvent. That method keeps the finger's
 * down position and its last reported position in screen coordinates. A gesture becomes a drag
 * only after it moves past the touch slop, and one that never does ends as a tap.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The lyric area of the desktop lyrics window. It takes every touch inside it and reports a press,
 * vertical drag steps (in screen pixels, as the window moves under the finger), a tap, and the
 * release.
 */
public class DeskLrcDragLayout extends FrameLayout {

    public interface OnTouchAndClickListener {
        void onDrag(View v, float y);

        void onTouchDown(View v);

        void onSingleTap(View v);

        void onTouchRelease(View v);
    }

    private final int touchSlop;
    private OnTouchAndClickListener listener;
    private float downY;
    private float lastY;
    private boolean dragging;

    public DeskLrcDragLayout(Context context) {
        this(context, null);
    }

    public DeskLrcDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchAndClickListener(OnTouchAndClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event means no child ever receives a touch; they all reach
        // onTouchEvent below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            // Without a listener the layout handles touches as a plain FrameLayout.
            return super.onTouchEvent(event);
        }
        // Raw y is in screen coordinates, so deltas stay correct while the window moves under the
        // finger; view-relative y would shift with the window.
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                dragging = false;
                listener.onTouchDown(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down point; for example, with a 16 px slop, a finger
                // that has moved 10 px can still end as a tap.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Each step reports the movement since the last report, so the first step
                    // after crossing the slop carries the whole distance from the down point.
                    listener.onDrag(this, y - lastY);
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    listener.onSingleTap(this);
                }
                listener.onTouchRelease(this);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports the release but never a tap.
                listener.onTouchRelease(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
