/*
 * Lets the user drag the child with id container to the right to dismiss it. ViewDragHelper tracks
 * the drag: onViewReleased settles the child back to 0 or out to the full width and records
 * whether the slide completed. computeScroll runs the settle animation frame by frame and, once it
 * stops after a completed slide, calls the listener one time. interceptEnabled lets a child, such
 * as a seek bar, keep its own gestures.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import media.plus.music.musicplayer.R;

public class LockRightLayout extends FrameLayout {

	private ViewDragHelper dragHelper;

	private OnSlideCompleteListener slideListener;

	/**
	 * Written on ACTION_DOWN in onTouchEvent and read on release to find the average drag speed.
	 */
	private long touchDownTime;

	private View container;

	/**
	 * Set when a release commits to sliding out, and read when the settle animation ends.
	 */
	private boolean slideCompleted;

	private boolean interceptEnabled = true;

	public LockRightLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initDragHelper();
	}

	public LockRightLayout(Context context) {
		super(context);
		initDragHelper();
	}

	public LockRightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragHelper();
	}

	public LockRightLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragHelper();
	}

	private void initDragHelper() {
		dragHelper = ViewDragHelper.create(this, dragCallback);
	}

	private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			long dur = System.currentTimeMillis() - touchDownTime;
			// Average speed in pixels per millisecond since the touch went down, e.g. 300 px in 50
			// ms gives 6, which completes the slide even on a 1080 px wide layout where 300 is
			// under half.
			float flingVel = dur > 0 ? ((int) releasedChild.getLeft()) / ((float) dur) : 0;
			// Snap back unless dragged past half the width or moved fast enough
			if (releasedChild.getLeft() < getWidth() / 2 && flingVel < 4f) {
				dragHelper.settleCapturedViewAt(0, 0);
			} else {
				dragHelper.settleCapturedViewAt(getWidth(), 0);
				slideCompleted = true;
			}
			// The redraw makes computeScroll run, which drives the settle animation.
			postInvalidate();
		}

		@Override
		public boolean tryCaptureView(View view, int arg) {
			// Only the container can be dragged, so other children never move.
			return view == container;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the child between its resting spot and fully off the right edge; it never
			// moves left.
			return Math.min(Math.max(left, 0), getWidth());
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			slideCompleted = false;
		}

	};

	@Override
	public void computeScroll() {
		// continueSettling stays true while the child is still moving, so another frame is
		// requested until it stops.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			// slideCompleted is cleared once the listener is notified, or when a new drag captures the view.
			if (slideCompleted && slideListener != null) {
				slideCompleted = false;
				slideListener.onSlideCompleted(container);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Dropping the helper's state at the start or cancel of a gesture keeps an old drag from
		// leaking into a new one.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
			dragHelper.cancel();
		}
		return interceptEnabled && dragHelper.shouldInterceptTouchEvent(ev);
	}

	/**
	 * Whether this layout may take over a touch gesture to start the drag: true (the default)
	 * lets it, false leaves every gesture to the children, as while a child seek bar is dragged.
	 */
	public void setDisallowInterceptTouchEvent(boolean interceptEnabled) {
		this.interceptEnabled = interceptEnabled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The container is looked up after each layout, so it is null until the first layout and
		// no drag can start before then.
		container = findViewById(R.id.container);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownTime = System.currentTimeMillis();
		}
		dragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this layout so the helper sees
		// the moves and the release.
		return true;
	}

	public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
		slideListener = listener;
	}

	public interface OnSlideCompleteListener {
		void onSlideCompleted(View view);
	}

}
