/*
 * Animated equaliser bars that show playback state. initBars lays out barCount vertical segments
 * in barPoints, four floats per bar (x, top, x, bottom), and a direction per bar in barUp.
 * animateRunnable moves each top by stepSize every 30 ms, and onDraw draws the segments as lines.
 * Frames run only while visible and not paused. On attach the view syncs with AudioController,
 * registers for playing changes and takes the theme colour. On detach it stops the frames and
 * unregisters.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.music.entity.Music;

import skin.SkinConfig;
import skin.SkinManager;

import music.controller.AudioController;

import util.DensityUtil;

import listener.MusicListener;

public class PlayStateView extends View implements MusicListener {

	private Paint paint;
	private float strokeWidth;
	private float[] barPoints;
	private boolean[] barUp;
	private float stepSize;
	private int barCount = 4;
	private int color = 0xFFF0F0F0;

	public PlayStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = DensityUtil.dp2px(context, 3);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
	}

	private void initBars(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}

		barPoints = new float[barCount * 4];
		barUp = new boolean[barCount];
		// For example, width 100, strokeWidth 9, four bars and no padding give barMargin
		// (100-36)/4 = 16, so the bar centres fall at 12.5, 37.5, 62.5 and 87.5.
		float barMargin = (width - strokeWidth * barCount - getPaddingLeft() - getPaddingRight()) / barCount;
		// A bar takes twelve steps to cross the full inner height.
		stepSize = (height - getPaddingTop() - getPaddingBottom()) / 12f;
		float startX = getPaddingLeft() + barMargin / 2 + strokeWidth / 2;
		float bottom = height - getPaddingBottom();
		// Starting heights are staggered by 1/barCount and wrap past 1. For four bars they are
		// 80%, 5%, 30% and 55% of the inner height, and the directions alternate up, down, up,
		// down.
		float up = 0.8f;
		boolean orientation = false;
		for (int i = 0; i < barCount; i++) {
			barPoints[i * 4] = startX;
			barPoints[i * 4 + 1] = bottom - (height - getPaddingTop() - getPaddingBottom()) * up;
			barPoints[i * 4 + 2] = startX;
			barPoints[i * 4 + 3] = bottom;
			startX += strokeWidth + barMargin;
			orientation = !orientation;
			barUp[i] = orientation;
			up += 1f / barCount;
			if (up > 1.0f) {
				up -= 1.0f;
			}
		}
	}

	private boolean paused = true;
	private boolean visible = true;

	// moves each bar's top one step per frame, bouncing between the top padding and the bottom
	private Runnable animateRunnable = new Runnable() {
		@Override
		public void run() {
			// Removing before reposting keeps only one frame pending, even when the runnable is
			// also posted by updateAnimation.
			removeCallbacks(animateRunnable);
			// The next frame is posted before the null check, so the loop keeps ticking until a
			// size is known.
			postDelayed(this, 30);
			if (barUp == null) {
				return;
			}
			for (int i = 0; i < barCount; i++) {
				if (barUp[i]) {
					barPoints[i * 4 + 1] -= stepSize;
					// A rising top stops at the top padding and turns. A falling top stops at the
					// bottom, where the bar has zero length, and turns.
					if (barPoints[i * 4 + 1] <= getPaddingTop()) {
						barPoints[i * 4 + 1] = getPaddingTop();
						barUp[i] = false;
					}
				} else {
					barPoints[i * 4 + 1] += stepSize;
					if (barPoints[i * 4 + 1] >= barPoints[i * 4 + 3]) {
						barPoints[i * 4 + 1] = barPoints[i * 4 + 3];
						barUp[i] = true;
					}
				}
			}
			invalidate();
		}
	};

	private void updateAnimation() {
		removeCallbacks(animateRunnable);
		if (visible && !paused) {
			post(animateRunnable);
		}
	}

	@Override
	public void onPlayingChanged(boolean playing) {
		setPaused(!playing);
	}

	@Override
	public void onEvent(Object data) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onMusicChanged(Music music) {
	}

	@Override
	public void updateProgress(int mode) {
	}

	@Override
	public void updateModeIcon() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode()) {
			// Takes the current play state at once, rather than waiting for the next
			// onPlayingChanged.
			setPaused(!AudioController.getInstance().isPlaying());
			onSkinChanged(SkinManager.getInstance().getCurrentSkin());
			AudioController.getInstance().addListener(this);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		if (!isInEditMode()) {
			removeCallbacks(animateRunnable);
			AudioController.getInstance().removeListener(this);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLines(barPoints, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		initBars(w, h);
	}

	@Override
	public void onSkinChanged(SkinConfig skinConfig) {
		setColor(skinConfig.getThemeColor());
	}

	public void setColor(int color) {
		if (this.color == color) {
			return;
		}
		this.color = color;
		paint.setColor(color);
		invalidate();
	}

	public void setNum(int num) {
		if (barCount == num) {
			return;
		}
		// Fewer than two bars is rejected. A count equal to the current one returns earlier
		// without a check.
		if (num < 2) {
			throw new IllegalArgumentException("illegal num in PlayStateView!");
		}
		barCount = num;
		// Rebuilds the positions for the new count at the current size.
		initBars(getWidth(), getHeight());
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		updateAnimation();
	}


	/**
	 * This boolean overload hides with GONE, not INVISIBLE, and also starts or stops the frames.
	 */
	public void setVisibility(boolean visible) {
		this.visible = visible;
		setVisibility(visible ? VISIBLE : GONE);
		updateAnimation();
	}

}
