/*
 * A knob that shows and sets a value from 0 to 100. onDraw draws ticks and a pointer from the
 * progress field. setProgress writes that field without telling the listener. Touches reach
 * turnTo, which turns the touch angle into a progress value and reports only actual changes. Touch
 * start and end are reported on their own, around the turns.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import skin.SkinManager;
import util.DensityUtil;

/**
 * A round knob turned by dragging around its centre. Its 270 degree scale, from bottom left
 * clockwise to bottom right, is drawn as ticks; the ticks up to the progress take the theme
 * colour. Progress runs from 0 to getMax(). A disabled knob is drawn faded and ignores touches.
 */
public class RotateStepBar extends View {

    /**
     * Told of turns made by the user and of the start and end of each touch.
     */
    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar stepBar, int progress);

        void onRotateTouchChanged(RotateStepBar stepBar, boolean isTouch);
    }

    private static final int MAX = 100;
    /**
     * 21 ticks give 20 steps of 13.5 degrees, each worth 5 progress.
     */
    private static final int TICKS = 21;
    /**
     * Canvas angles grow clockwise from the right because y points down, so 135 is bottom left;
     * adding the 270 sweep ends at 45, bottom right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickLength;
    private int progress;
    private OnRotateChangedListener listener;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickLength = DensityUtil.dp2px(context, 6);
        tickPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        knobPaint.setStyle(Paint.Style.STROKE);
        knobPaint.setStrokeWidth(DensityUtil.dp2px(context, 3));
        knobPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return MAX;
    }

    /**
     * Sets the progress, clamped to 0..getMax(), without telling the listener.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the padded area. If it is not more than twice the tick length, nothing
        // is drawn, since there is no room left for the knob ring.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= tickLength * 2) {
            return;
        }
        int alpha = isEnabled() ? 255 : 90;
        int themeColor = SkinManager.getInstance().getCurrentSkin().getThemeColor();
        // Progress 37 gives 7.4, rounded to 7, so ticks 0 to 7 take the theme colour; tick 0 is
        // coloured even at progress 0.
        int passed = Math.round(progress / (float) MAX * (TICKS - 1));
        for (int i = 0; i < TICKS; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / (TICKS - 1));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            tickPaint.setColor(i <= passed ? themeColor : Color.GRAY);
            // setColor also sets the paint's alpha, so the fade is applied after it.
            tickPaint.setAlpha(alpha);
            canvas.drawLine(cx + cos * (radius - tickLength), cy + sin * (radius - tickLength),
                    cx + cos * radius, cy + sin * radius, tickPaint);
        }
        float knobRadius = radius - tickLength * 2;
        knobPaint.setColor(Color.WHITE);
        // The ring is faint: alpha 85 when enabled, 30 when disabled.
        knobPaint.setAlpha(alpha / 3);
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        // The pointer moves smoothly, not in tick steps: progress 50 gives 270 degrees, straight
        // up.
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * progress / MAX);
        knobPaint.setColor(themeColor);
        knobPaint.setAlpha(alpha);
        // The pointer runs from 40% to 85% of the knob radius.
        canvas.drawLine(cx + (float) Math.cos(angle) * knobRadius * 0.4f, cy + (float) Math.sin(angle) * knobRadius * 0.4f,
                cx + (float) Math.cos(angle) * knobRadius * 0.85f, cy + (float) Math.sin(angle) * knobRadius * 0.85f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the gesture lets it go to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // The touch start is reported before the first turn, so the listener can tell
                    // a user's turn from a set value.
                    listener.onRotateTouchChanged(this, true);
                }
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onRotateTouchChanged(this, false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Turns the knob to the touch's angle; a touch in the gap at the bottom keeps the nearer end.
     */
    private void turnTo(float x, float y) {
        // atan2 of the offset from the centre, in degrees from -180 to 180, clockwise from the
        // right.
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Adding 720 keeps the value positive before the modulo. A touch straight up gives -90,
        // then 495 % 360 = 135, which is progress 50.
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The gap covers 270 to 360. Up to 45 past the end keeps the maximum, and beyond that
            // snaps to 0: 300 gives 100, and 330 gives 0.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        int value = (int) Math.round(fromStart / SWEEP_ANGLE * MAX);
        // Moves within one step round to the same value and call nothing.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onRotateChanged(this, progress);
            }
        }
    }
}
