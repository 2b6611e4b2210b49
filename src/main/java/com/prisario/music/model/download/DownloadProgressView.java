/*
 * Draws a theme tile's download state centred in the view, on a half-transparent black disc sized
 * to the shorter side: a white arrow for state 0, a faint ring for state 1, and that ring plus a
 * white arc filling clockwise from the top for state 2. setState and setProgress only store their
 * value and call invalidate, so onDraw repaints from the stored fields.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * The download state of a theme tile: 0 not downloaded (a download arrow on a dark disc), 1
 * waiting (an empty ring), 2 downloading (a ring filling with the progress) and 3 downloaded
 * (nothing shown).
 */
public class DownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float strokeWidth;
    private int state;
    private float progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtil.dp2px(context, 3);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Only state 0 makes the view clickable.
        setClickable(state == 0);
        invalidate();
    }

    /**
     * The part downloaded, 0 to 1.
     */
    public void setProgress(float progress) {
        // Clamped, so 1.3 becomes 1 and -0.2 becomes 0; the arc never passes one full turn.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 3) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Less the stroke width, so the white stroke, which is centred on the radius, stays inside
        // the view.
        float radius = size / 2f - strokeWidth;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
        if (state == 0) {
            // A vertical shaft one radius long, with two head strokes meeting at its bottom end.
            float arm = radius / 2f;
            canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
            canvas.drawLine(cx - arm * 0.6f, cy + arm * 0.4f, cx, cy + arm, paint);
            canvas.drawLine(cx + arm * 0.6f, cy + arm * 0.4f, cx, cy + arm, paint);
            return;
        }
        // Alpha is set after the colour, so this ring is a dim white track; states 1 and 2 both
        // draw it.
        paint.setAlpha(80);
        canvas.drawCircle(cx, cy, radius, paint);
        if (state == 2) {
            paint.setAlpha(255);
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // -90 degrees starts the arc at the top; for example, progress 0.25 sweeps 90 degrees
            // clockwise.
            canvas.drawArc(rect, -90f, 360f * progress, false, paint);
        }
    }
}
