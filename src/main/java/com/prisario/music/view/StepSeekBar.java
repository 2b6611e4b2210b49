/*
 * Draws a horizontal track with a filled portion and a row of step markers, and lets the user drag
 * to a value snapped to a multiple of stepSize. XML attributes supply the drawables and sizes.
 * onMeasure picks a size when the parent allows AT_MOST, onSizeChanged lays out the track and
 * marker rectangles, and onDraw paints background, progress and markers in that order from those
 * rectangles. Touch moves and releases update the progress and notify the OnStepChangedListener;
 * setProgress snaps the same way but notifies no one.
 */
package com.prisario.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import common.AppLog;
import util.ColorFilterUtil;

import media.plus.music.musicplayer.R;

/**
 * 阶梯进度条
 */
public class StepSeekBar extends View {
    private Drawable backgroundThumb; // 背景
    private Drawable stepThumb;// 走过的步伐
    private Drawable progressDrawable;//进度快背景
    private Rect trackBounds = new Rect(); // 进度快Bounds
    private Rect progressBounds = new Rect(); // 进度Bounds
    private Rect thumbBounds = new Rect();// 步伐图标Bounds
    private int progress;// 进度
    private int maxProgress;// 最大进度
    private int thumbSize;// 步伐图标大小
    private int trackHeight;// 进度条高度
    private int stepSize; //每步进度
    private float widthPercent; //每步宽度占可用宽度的比例
    private int viewWidth; //每步宽度
    private OnStepChangedListener stepListener;

    public StepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        // The attributes are those of R.styleable.StepSeekBar. Each one is
        // read into the field assigned on its line.
        TypedArray a = res.obtainAttributes(attrs, R.styleable.StepSeekBar);
        backgroundThumb = a.getDrawable(R.styleable.StepSeekBar_ssb_backgroundThumb);
        stepThumb = a.getDrawable(R.styleable.StepSeekBar_ssb_stepThumb);
        progressDrawable = a.getDrawable(R.styleable.StepSeekBar_ssb_progressDrawable);
        progress = a.getInt(R.styleable.StepSeekBar_ssb_progress, 0);
        maxProgress = a.getInt(R.styleable.StepSeekBar_ssb_maxProgress, 100);
        stepSize = a.getInt(R.styleable.StepSeekBar_ssb_stepSize, 5);
        // These defaults are raw pixels, not dp: a 48px marker, a 6px track and 128px per step.
        thumbSize = a.getDimensionPixelSize(R.styleable.StepSeekBar_ssb_thumbSize, 48);
        trackHeight = a.getDimensionPixelSize(R.styleable.StepSeekBar_ssb_trackHeight, 6);
        viewWidth = a.getDimensionPixelSize(R.styleable.StepSeekBar_ssb_stepWidth, 128);
        // -1 means unset; onMeasure then keeps the stepWidth value.
        widthPercent = a.getFloat(R.styleable.StepSeekBar_ssb_widthPercent, -1);
        a.recycle();
    }

    // 绘制背景
    private void drawBackground(Canvas canvas) {
        if (progressDrawable != null) {
            // For a LayerDrawable only the layer with id background is drawn; without that layer
            // nothing is drawn here.
            if (progressDrawable instanceof LayerDrawable) {
                Drawable drawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.background);
                if (drawable == null) return;
                drawable.setBounds(trackBounds);
                drawable.draw(canvas);
            } else {
                progressDrawable.setBounds(trackBounds);
                progressDrawable.draw(canvas);
            }
        }
    }

    // 绘制进度
    private void drawProgress(Canvas canvas) {
        // Nothing is drawn when the bar is disabled or at zero progress, which leaves just the
        // background.
        if (!isEnabled() || progressDrawable == null || progress <= 0) return;
        // The right edge scales progress to the track width; 25 of 100 on a 400px track gives
        // 100px.
        progressBounds.right = progressBounds.left + (int) (progress / (float) maxProgress * trackBounds.width());
        if (progressDrawable instanceof LayerDrawable) {
            Drawable drawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
            if (drawable == null) return;
            if (drawable instanceof ClipDrawable) {
                drawable.setBounds(trackBounds);
                // ClipDrawable levels run from 0 to 10000; 100px of 400px gives level 2500, and
                // the clip works within the full track bounds.
                drawable.setLevel((int) (progressBounds.width() * 10000.0f) / trackBounds.width());
            } else {
                drawable.setBounds(progressBounds);
            }
            drawable.draw(canvas);
        } else {
            progressDrawable.setBounds(progressBounds);
            progressDrawable.draw(canvas);
        }
    }

    // 绘制步伐
    private void drawSteps(Canvas canvas) {
        // Integer division; the loop draws stepCount + 1 markers, one at each end of the track. A
        // max of 100 with step 5 gives 21 markers.
        int stepCount = maxProgress / stepSize;
        float entryWidth = trackBounds.width() / (float) stepCount;
        int stepProgress = progress / stepSize;
        for (int i = 0; i <= stepCount; i++) {
            // The track is inset by half a marker on each side, so shifting the marker's left edge
            // by i * entryWidth from the left padding centers marker i on its point of the track.
            thumbBounds.offsetTo(getPaddingLeft() + (int) (i * entryWidth), thumbBounds.top);
            Drawable thumbDrawable;
            // Only the marker at the current step uses stepThumb; every other marker uses
            // backgroundThumb.
            if (stepProgress < i) {
                thumbDrawable = backgroundThumb;
            } else if (stepProgress == i) {
                thumbDrawable = stepThumb;
            } else {
                thumbDrawable = backgroundThumb;
            }
            if (thumbDrawable == null) continue;
            // Markers at or before the current step get the enabled state; later markers, or all
            // of them when disabled, get the disabled state.
            thumbDrawable.setState(isEnabled() && stepProgress >= i ? ColorFilterUtil.STATE_ENABLED : ColorFilterUtil.STATE_DISABLED);
            thumbDrawable.setBounds(thumbBounds);
            // getCurrent draws the child a container drawable has picked for the state just set.
            thumbDrawable.getCurrent().draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawProgress(canvas);
        drawSteps(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This applies in any measure mode and permanently replaces viewWidth.
        if (widthPercent != -1) {
            viewWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * widthPercent);
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // The wanted width is steps times step width, plus one marker, plus padding. Example:
            // 20 steps of 128px plus 48px is 2608px, cut to the parent's limit if that is smaller.
            int mViewWidth = maxProgress / stepSize * viewWidth + thumbSize + getPaddingLeft() + getPaddingRight();
            int mMaxWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (AppLog.debug) Log.e("StepSeekBar", "mMaxWidth:" + mMaxWidth + " width:" + mViewWidth);
            if (mMaxWidth > 0 && mViewWidth > mMaxWidth) {
                mViewWidth = mMaxWidth;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Tall enough for the larger of the marker and the track.
            int mViewHeight = Math.max(thumbSize, trackHeight) + getPaddingTop() + getPaddingBottom();
            int mMaxHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (AppLog.debug) Log.e("StepSeekBar", "mMaxHeight:" + mMaxHeight + " height:" + mViewHeight);
            if (mMaxHeight > 0 && mViewHeight > mMaxHeight) {
                mViewHeight = mMaxHeight;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY);
        }
        // Only AT_MOST specs are replaced; EXACTLY and UNSPECIFIED specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        thumbBounds.set(0, 0, thumbSize, thumbSize);
        // Vertically centers the track within the padded height.
        int top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - trackHeight) / 2;
        trackBounds.set(getPaddingLeft() + thumbBounds.width() / 2, top, w - getPaddingRight() - thumbBounds.width() / 2, top + trackHeight);
        // Starts as a zero-width rectangle at the track start; drawProgress sets its right edge.
        progressBounds.set(trackBounds.left, trackBounds.top, trackBounds.left, trackBounds.bottom);
        // The marker starts at x 0; drawSteps shifts it horizontally for each step.
        thumbBounds.offsetTo(0, getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - thumbSize) / 2);
    }

    private void updateProgressFromTouch(float x, float y) {
        // Maps x onto 0..maxProgress and clamps it. Example: track left 24, width 400, max 100; x
        // 130 gives 26.5, which rounds to 27.
        int progress = Math.min(Math.max(0, Math.round((x - trackBounds.left) / (float) (trackBounds.width()) * maxProgress)), maxProgress);
        // Rounds to the nearest step, so 27 with step 5 becomes 25.
        int stepProgress = Math.round((float) progress / stepSize) * stepSize;
        if (AppLog.debug) Log.e("StepSeekBar", "handleUpTouch-->progress:" + progress + " stepProgress:" + stepProgress);
        if (stepProgress != this.progress) {
            this.progress = stepProgress;
            postInvalidate();
            // The listener hears only changes of the snapped value, so moves within one step stay
            // silent.
            if (stepListener != null) stepListener.onProgressChanged(this, this.progress);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false and so does not take the touch.
        if (!isEnabled()) return false;
        if (AppLog.debug) Log.d("StepSeekBar", "onTouchEvent:" + event.getX() + " " + event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down only signals the start of tracking; the value first changes on a move or on
                // release.
                handleDownTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveTouch(event.getX(), event.getY());
                break;
            // Cancel is handled like up, so tracking ends with onTrackingTouch(false) in both
            // cases.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleUpTouch(event.getX(), event.getY());
                break;
        }
        // Consuming each event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void handleUpTouch(float x, float y) {
        updateProgressFromTouch(x, y);
        if (stepListener != null) stepListener.onTrackingTouch(this, false);
    }

    private void handleDownTouch(float x, float y) {
        if (stepListener != null) stepListener.onTrackingTouch(this, true);
    }

    private void handleMoveTouch(float x, float y) {
        updateProgressFromTouch(x, y);
    }

    public void setBackgroundThumbDrawable(Drawable backgroundThumb) {
        this.backgroundThumb = backgroundThumb;
        postInvalidate();
    }

    public void setOnStepChangedListener(OnStepChangedListener stepListener) {
        this.stepListener = stepListener;
    }

    public void setProgress(int progress) {
        // Snaps like touch input, but does not clamp to 0..maxProgress and calls no listener.
        int stepProgress = Math.round((float) progress / stepSize) * stepSize;
        if (AppLog.debug) Log.e("StepSeekBar", "progress:" + progress + " stepProgress:" + stepProgress);
        if (stepProgress != this.progress) {
            this.progress = stepProgress;
            postInvalidate();
        }
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        postInvalidate();
    }

    public void setStepThumbDrawable(Drawable stepThumb) {
        this.stepThumb = stepThumb;
        postInvalidate();
    }

    /**
     * onTrackingTouch receives true on down and false on up or cancel; onProgressChanged receives
     * the snapped value.
     */
    public interface OnStepChangedListener {
        void onProgressChanged(StepSeekBar stepBar, int progress);

        void onTrackingTouch(StepSeekBar stepBar, boolean start);
    }

}
