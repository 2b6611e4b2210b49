/*
 * A ViewDragHelper moves the panel: its callback clamps the top between the two ends, turns each
 * new top into slideOffset and reports it, and turns the helper's drag states into PanelState
 * changes. Settling after a release or a back press goes on frame by frame through computeScroll.
 * Between layouts slideOffset is the record of where the panel is, and onLayout places the panel
 * from it, so a relayout keeps the panel where the drag left it. Until the first layout after
 * attaching, slides jump rather than animate.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.DensityUtil;

/**
 * Holds two children: child 0 is the content, child 1 a panel at the bottom. Collapsed, the top
 * panelHeight pixels of the panel show below the content; dragged up, the panel slides over the
 * content until its full measured height shows. The slide offset runs from 0 (collapsed) to 1
 * (expanded) and is reported to the PanelSlideListeners.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Where the panel is: settled collapsed or expanded, or moving in between.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        DRAGGING
    }

    /**
     * Hears the panel move and settle.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Iterated over a copy in both report methods, so a listener may add another listener from
     * inside a callback without breaking the loop.
     */
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    /**
     * Visible height of the collapsed panel in pixels: 64 dp unless the panelHeight attribute sets
     * it.
     */
    private final int panelHeight;
    private View panelView;
    /**
     * Starts collapsed, matching slideOffset 0.
     */
    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset;
    /**
     * True from attach until onLayout runs; while true there are no laid-out positions to animate
     * between.
     */
    private boolean firstLayout = true;
    private float downX;
    private float downY;
    /**
     * Whether the ACTION_DOWN of the current gesture landed on the panel; the move branch of
     * onInterceptTouchEvent reads it.
     */
    private boolean downOnPanel;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = DensityUtil.dp2px(context, 64f);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
            height = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, height);
            a.recycle();
        }
        panelHeight = height;
        // A sensitivity below 1 makes the helper wait for a longer movement before it treats a
        // touch as a drag.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        // No duplicate check: a listener added twice is called twice.
        listeners.add(listener);
    }

    /**
     * For the host's back key: an expanded panel collapses and true is returned; otherwise
     * nothing happens and false lets the back press go on.
     */
    public boolean handleBackPressed() {
        // A collapsed or still-moving panel leaves the back press unconsumed.
        if (state == PanelState.EXPANDED) {
            smoothSlideTo(0f);
            return true;
        }
        return false;
    }

    private int getSlideRange() {
        // Example: a panel measured at 600 with panelHeight 160 has a range of 440. A panel no
        // taller than panelHeight gives 0, which turns off dragging.
        return panelView == null ? 0 : Math.max(0, panelView.getMeasuredHeight() - panelHeight);
    }

    /**
     * Panel top for an offset: collapsed, panelHeight of it shows above the bottom edge.
     */
    private int computePanelTop(float offset) {
        // Example: height 1000, no padding, panelHeight 160, range 440: offset 0 gives 840, offset
        // 1 gives 400, offset 0.5 gives 620.
        return getMeasuredHeight() - getPaddingBottom() - panelHeight - (int) (offset * getSlideRange());
    }

    private float computeSlideOffset(int top) {
        int range = getSlideRange();
        // Inverse of computePanelTop: with the numbers above, top 620 gives (840 - 620) / 440 =
        // 0.5. A zero range returns 0 rather than dividing by zero.
        return range == 0 ? 0f : (computePanelTop(0f) - top) / (float) range;
    }

    private void smoothSlideTo(float offset) {
        // Without a laid-out panel the offset is only stored for onLayout to use and the state
        // jumps; no onPanelSlide is sent, and any offset below 1 is reported as COLLAPSED.
        if (panelView == null || firstLayout) {
            slideOffset = offset;
            setState(offset >= 1f ? PanelState.EXPANDED : PanelState.COLLAPSED);
            requestLayout();
            return;
        }
        // The helper returns false when the panel is already at the target, and then the state
        // stays as it is; otherwise computeScroll carries the animation on.
        if (dragHelper.smoothSlideViewTo(panelView, panelView.getLeft(), computePanelTop(offset))) {
            setState(PanelState.DRAGGING);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setState(PanelState newState) {
        // A state equal to the current one is not reported again.
        if (state == newState) {
            return;
        }
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelStateChanged(panelView, previous, newState);
        }
    }

    private void onPanelDragged(int top) {
        // Clamped to 0..1; listeners hear every position change, even when the clamped value is
        // unchanged.
        slideOffset = Math.max(0f, Math.min(1f, computeSlideOffset(top)));
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panelView, slideOffset);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Exactly two inflated children are required, and the second one becomes the panel.
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout needs a content and a panel child");
        }
        panelView = getChildAt(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching makes slides jump again until the next layout.
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are taken whatever the spec mode, so the layout fills the space it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        // The content ends where the collapsed panel starts.
        View content = getChildAt(0);
        // The content gets the inner height minus panelHeight, never less than 0.
        content.measure(childWidthSpec,
                MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - panelHeight), MeasureSpec.EXACTLY));
        LayoutParams lp = panelView.getLayoutParams();
        int panelSpec;
        // MATCH_PARENT fills the inner height, WRAP_CONTENT may use up to it, and a fixed height
        // is capped at it.
        if (lp.height == LayoutParams.MATCH_PARENT) {
            panelSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        } else if (lp.height == LayoutParams.WRAP_CONTENT) {
            panelSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        } else {
            panelSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, innerHeight), MeasureSpec.EXACTLY);
        }
        panelView.measure(childWidthSpec, panelSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        View content = getChildAt(0);
        content.layout(left, getPaddingTop(), left + content.getMeasuredWidth(),
                getPaddingTop() + content.getMeasuredHeight());
        // Placed from slideOffset, not from the panel's current top.
        int top = computePanelTop(slideOffset);
        panelView.layout(left, top, left + panelView.getMeasuredWidth(), top + panelView.getMeasuredHeight());
        firstLayout = false;
    }

    /**
     * A touch that starts on the panel and then moves vertically past the touch slop takes the
     * panel from its children, even once the finger has left the panel's old bounds.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Tested against the panel's current bounds.
                downOnPanel = dragHelper.isViewUnder(panelView, (int) downX, (int) downY);
                if (!downOnPanel) {
                    // Drops any drag the helper was tracking, so a touch outside the panel cannot
                    // move it.
                    dragHelper.cancel();
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Example: with a slop of 16, moving dx 5 and dy 20 captures the panel, while dx
                // 30 and dy 20 leaves the touch to the children.
                if (downOnPanel && getSlideRange() > 0 && dy > dragHelper.getTouchSlop() && dy > dx) {
                    dragHelper.captureChildView(panelView, ev.getPointerId(0));
                    return true;
                }
                break;
            default:
                break;
        }
        // In the other cases the helper decides by its own rules.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on a down outside the panel means the rest of that gesture is not sent
        // here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !dragHelper.isViewUnder(panelView, (int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves the panel one animation step and asks for another frame until settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // The content child is never dragged.
            return child == panelView;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range is what lets the helper treat the panel as draggable vertically.
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsedTop = computePanelTop(0f);
            int expandedTop = computePanelTop(1f);
            // expandedTop is the smaller value, so the top stays between 400 and 840 in the
            // example above.
            return Math.min(Math.max(top, expandedTop), collapsedTop);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onPanelDragged(top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides the direction; a slow release goes to the nearer end.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            // A negative yvel is upward. Example: at offset 0.6, a release with yvel 0 expands,
            // while a downward fling collapses even from 0.9.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(expand ? 1f : 0f));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_IDLE) {
                // Reads the final top once more, so slideOffset matches where settling stopped
                // before the state is chosen.
                onPanelDragged(panelView.getTop());
                // Only an offset of exactly 1 counts as expanded; anything lower is reported as
                // COLLAPSED.
                setState(slideOffset >= 1f ? PanelState.EXPANDED : PanelState.COLLAPSED);
            } else {
                setState(PanelState.DRAGGING);
            }
        }
    }
}
