/*
 * A FrameLayout with two children: child 0 is the content and child 1 is a banner that can be
 * dragged up and down between a collapsed and an expanded height. Dragging goes through
 * ViewDragHelper and BannerDragCallback. The banner's place is set through layout-param margins in
 * setViewVerticalPosition, so the content's bottom edge always meets the banner's top edge.
 * Releasing the banner settles it to one of the two heights through computeScroll, and
 * BannerSlideListener is told of each offset and of every change in the expanded state.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import androidx.core.math.MathUtils;
import common.InterpolationUtil;
import util.DensityUtil;
import media.plus.music.musicplayer.R;

public class SlidingBannerLayout extends FrameLayout {

    private View topView;
    private View bottomView;
    private final ViewDragHelper dragHelper;
    private boolean intercepting;
    private float touchStartX;
    private float touchStartY;
    private boolean bannerVisible = true;
    private boolean expanded = false;
    private final int collapsedHeight;
    private final int expandedHeight;
    private BannerSlideListener slideListener;
    private final BannerDragCallback dragCallback;

    public SlidingBannerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // These defaults apply unless the sbl_collapsedHeight and sbl_expandedHeight attributes
        // override them.
        int collapsed = DensityUtil.dp2px(context, 64f);
        int expanded = DensityUtil.dp2px(context, 236f);
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingBannerLayout);
            collapsed = typedArray.getDimensionPixelSize(R.styleable.SlidingBannerLayout_sbl_collapsedHeight, collapsed);
            expanded = typedArray.getDimensionPixelSize(R.styleable.SlidingBannerLayout_sbl_expandedHeight, expanded);
            typedArray.recycle();
        }
        collapsedHeight = collapsed;
        expandedHeight = expanded;
        dragCallback = new BannerDragCallback();
        // A sensitivity of 0.5 makes ViewDragHelper's touch slop twice the system default.
        dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);
    }

    /**
     * The banner keeps a full height of expandedHeight and is pushed below the parent by a
     * negative margin. With a top margin of 64 and an expandedHeight of 236, the banner's margin
     * is -172, so 236 - 172 = 64 px of it show. That matches the space left under the content.
     */
    private void setViewVerticalPosition(float slideOffset) {
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topView.getLayoutParams();
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
        boolean show = bannerVisible;
        topParams.height = LayoutParams.MATCH_PARENT;
        // A hidden banner takes no space, and the content fills the whole layout.
        if (!show) {
            bottomParams.height = 0;
            topParams.bottomMargin = 0;
            bottomParams.bottomMargin = 0;
        } else {
            bottomParams.height = expandedHeight;
            bottomParams.gravity = Gravity.BOTTOM;
            topParams.bottomMargin = InterpolationUtil.lerp(collapsedHeight, expandedHeight, slideOffset);
            bottomParams.bottomMargin = topParams.bottomMargin - expandedHeight;
        }
        topView.setLayoutParams(topParams);
        bottomView.setLayoutParams(bottomParams);
    }

    @Override
    public void computeScroll() {
        // Runs once per frame until the settle started in onViewReleased has finished.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order matters: the first child is the content and the second is the draggable
        // banner.
        topView = getChildAt(0);
        bottomView = getChildAt(1);
        setViewVerticalPosition(expanded ? 1 : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Any running settle stops as soon as a new gesture starts.
            dragHelper.abort();
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (dragHelper.isViewUnder(bottomView, x, y)) {
                touchStartX = x;
                touchStartY = y;
            } else {
                touchStartX = 0;
                touchStartY = 0;
            }
            intercepting = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && (touchStartX != 0 || touchStartY != 0)) {
            float dx = Math.abs(ev.getX() - touchStartX);
            float dy = Math.abs(ev.getY() - touchStartY);
            if (dx > dragHelper.getTouchSlop() || dy > dragHelper.getTouchSlop()) {
                // The choice is made once per gesture, after the slop is passed: the layout keeps
                // intercepting only when vertical motion dominates, so horizontal swipes on the
                // banner reach the children.
                intercepting = dx < dy;
                touchStartX = 0;
                touchStartY = 0;
            }
        }
        return intercepting && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (intercepting) {
            // Once intercepting, every event goes to the drag helper and is consumed.
            dragHelper.processTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnBannerSlideListener(BannerSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setShowBanner(boolean show) {
        // Nothing is laid out again when the visibility does not change.
        if (bannerVisible == show)
            return;
        bannerVisible = show;
        setViewVerticalPosition(expanded ? 1 : 0);
    }

    public interface BannerSlideListener {
        void onSlide(float slideOffset);

        void onExpandedChanged(boolean expanded);
    }

    private class BannerDragCallback extends ViewDragHelper.Callback {
        private int collapsedTop;
        private int expandedTop;
        private int settleThreshold;

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // expandedTop is the smaller value, so the banner cannot move above its expanded place
            // or below its collapsed place.
            return MathUtils.clamp(top, expandedTop, collapsedTop);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return expandedHeight - collapsedHeight;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Both tops are still 0 until tryCaptureView has run, and moves before that are
            // ignored.
            if (expandedTop == 0 || collapsedTop == 0)
                return;
            float slideOffset = 1 - InterpolationUtil.progress(expandedTop, collapsedTop, top);
            setViewVerticalPosition(slideOffset);
            if (slideListener != null)
                slideListener.onSlide(slideOffset);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            int top = releasedChild.getTop();
            boolean down = yvel < 0;
            // Below the midpoint, the banner expands only on an upward fling faster than 2000
            // (yvel -2500 expands, -1500 collapses). At or above it, the banner expands unless
            // yvel is 2000 or more downward (1500 expands, 2500 collapses).
            boolean expand = top > settleThreshold ? (down && yvel < -2000) : (down || yvel < 2000);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? expandedTop : collapsedTop);
            if (expanded != expand) {
                expanded = expand;
                if (slideListener != null)
                    slideListener.onExpandedChanged(expand);
            }
            // Starts the computeScroll loop that drives the settle animation.
            postInvalidate();
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the banner can be dragged. Its bounds are taken from the current height on each
            // capture, so a resized layout is picked up. With a height of 1000, expandedHeight 236
            // and collapsedHeight 64, the tops are 764 and 936 and the midpoint is 850.
            boolean active = child == bottomView;
            if (active) {
                expandedTop = getHeight() - expandedHeight;
                collapsedTop = getHeight() - collapsedHeight;
                settleThreshold = (collapsedTop + expandedTop) / 2;
            }
            return active;
        }
    }
}
