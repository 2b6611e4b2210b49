package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar whose changes are reported with this class, whose thumb can be tinted, and whose thumb
 * can show a colour dot (the colour picked on a colour bar).
 */
public class SeekBar extends AppCompatSeekBar {

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 draws no dot on the thumb.
     */
    private int thumbOverlayColor;
    private OnSeekBarChangeListener listener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Replaces the listener; null removes it. Programmatic setProgress calls report fromUser false.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        if (listener == null) {
            super.setOnSeekBarChangeListener(null);
            return;
        }
        super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                SeekBar.this.listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                SeekBar.this.listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                SeekBar.this.listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }

    /**
     * Tracking is reported from the touch down, as the app's other bars do, so that a listener can
     * keep a scrolling parent from taking a drag that has not yet gone past the touch slop. A touch
     * taken away before its drag began reports its end here too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dragging = isPressed();
        boolean handled = super.onTouchEvent(event);
        if (listener != null && isEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isPressed()) {
                listener.onStartTrackingTouch(this);
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && !dragging) {
                listener.onStopTrackingTouch(this);
            }
        }
        return handled;
    }

    public void setThumbColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    /**
     * Draws a dot of this colour in the middle of the thumb; 0 removes it.
     */
    public void setThumbOverlayColor(int color) {
        if (thumbOverlayColor != color) {
            thumbOverlayColor = color;
            invalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (thumbOverlayColor == 0 || thumb == null) {
            return;
        }
        // The thumb bounds are relative to the padded area shifted by the thumb offset, the same
        // translation AbsSeekBar uses to draw the thumb.
        Rect bounds = thumb.getBounds();
        float cx = bounds.exactCenterX() + getPaddingLeft() - getThumbOffset();
        float cy = bounds.exactCenterY() + getPaddingTop();
        float radius = Math.min(bounds.width(), bounds.height()) * 0.3f;
        overlayPaint.setColor(thumbOverlayColor);
        canvas.drawCircle(cx, cy, radius, overlayPaint);
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
