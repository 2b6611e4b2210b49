package com.prisario.music.model.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scan indicator: a ring in the theme colour with a sweep that turns round it while a scan
 * runs (start) and rests at the top once it stops (stop).
 */
public class MusicScanProgressView extends View {

    private static final float SWEEP_ANGLE = 90f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4f * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        sweepPaint.setStyle(Paint.Style.STROKE);
        sweepPaint.setStrokeWidth(stroke);
        sweepPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(0xFF4795F3);
    }

    /**
     * The sweep takes the colour and the ring a faint shade of it.
     */
    public void setColor(int color) {
        sweepPaint.setColor(color);
        ringPaint.setColor((color & 0x00FFFFFF) | 0x33000000);
        invalidate();
    }

    /**
     * Turns the sweep round, once a second, until stop().
     */
    public void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Stops the sweep at the top.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        angle = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(bounds, ringPaint);
        canvas.drawArc(bounds, angle - 90f - SWEEP_ANGLE / 2f, SWEEP_ANGLE, false, sweepPaint);
    }
}
