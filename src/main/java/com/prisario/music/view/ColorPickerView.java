/*
 * Lets the user pick a colour by hue, saturation and brightness, with all state in the hsv array.
 * setColor and touches write hsv, and getColor reads it back. onSizeChanged lays out the square
 * and the hue bar and builds their shaders. updateSquareShader rebuilds the square's shader
 * whenever the hue changes, and onDraw places both markers from hsv. A touch that starts on the
 * square or the bar keeps editing that part until it ends, even if the finger moves off it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * Picks any opaque colour: a square of saturation (left to right) and brightness (top to bottom)
 * for the current hue, and a hue bar beside it. Every change made by touch is reported to the
 * listener.
 */
public class ColorPickerView extends View {

    /**
     * Told the colour the user picked.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Hue in degrees 0 to 360, saturation and brightness 0 to 1; it starts at hue 0 with full
     * saturation and brightness.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    /**
     * Pixel sizes converted from dp once, at construction.
     */
    private final int spacing;
    private final int hueWidth;
    private final float markerRadius;
    private OnColorChangedListener listener;
    /**
     * Which part the current touch started in: 1 the square, 2 the hue bar, 0 neither.
     */
    private int touchTarget;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DensityUtil.dp2px(context, 16);
        hueWidth = DensityUtil.dp2px(context, 24);
        markerRadius = DensityUtil.dp2px(context, 6);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        markerPaint.setColor(Color.WHITE);
        // Older hardware renderers cannot draw a shader composed of two gradients.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the colour without telling the listener.
     */
    public void setColor(int color) {
        // colorToHSV drops alpha, so getColor always returns the colour fully opaque.
        Color.colorToHSV(color, hsv);
        // The hue may have changed, so the square's gradient must match it.
        updateSquareShader();
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        // The hue bar takes hueWidth at the right edge, and the square fills the rest less
        // spacing. With width 400, no padding, hueWidth 72 and spacing 48, the bar spans 328 to
        // 400 and the square 0 to 280.
        hueRect.set(right - hueWidth, top, right, bottom);
        squareRect.set(left, top, hueRect.left - spacing, bottom);
        // Seven stops at 0, 60 … 360 degrees run red through the hues back to red, top to bottom,
        // the same mapping onDraw and pick use.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        updateSquareShader();
    }

    private void updateSquareShader() {
        // Before the first layout, or when the view is too narrow, the square has no area;
        // onSizeChanged calls this again once it does.
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // White to the pure hue across, multiplied by white to black down. The top-left corner is
        // white, the top-right the pure hue, and the bottom row black.
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        squarePaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        canvas.drawRect(squareRect, squarePaint);
        canvas.drawRect(hueRect, huePaint);
        // The inverse of pick: with a 200 by 200 square at the origin, saturation 0.5 and
        // brightness 0.25 put the marker at (100, 150).
        float x = squareRect.left + hsv[1] * squareRect.width();
        float y = squareRect.top + (1f - hsv[2]) * squareRect.height();
        canvas.drawCircle(x, y, markerRadius, markerPaint);
        // A line as thick as two stroke widths marks the hue; hue 180 sits halfway down the bar.
        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawRect(hueRect.left, hueY - markerPaint.getStrokeWidth(), hueRect.right,
                hueY + markerPaint.getStrokeWidth(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (squareRect.contains(x, y)) {
                    touchTarget = 1;
                } else if (hueRect.contains(x, y)) {
                    touchTarget = 2;
                } else {
                    touchTarget = 0;
                    // Declining the down event means this view gets no more events of that
                    // gesture.
                    return false;
                }
                // Stops a scrolling parent from taking the drag while a colour is being picked.
                getParent().requestDisallowInterceptTouchEvent(true);
                pick(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positions past the chosen part's edges are clamped, so dragging off the square
                // pins the value at its edge.
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pick(float x, float y) {
        if (touchTarget == 1) {
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
        } else if (touchTarget == 2) {
            // The bar's top gives 0 and its bottom 359.9; the middle gives 179.95.
            hsv[0] = clamp((y - hueRect.top) / hueRect.height()) * 359.9f;
            // Only a hue change alters the square's gradient; saturation and brightness just move
            // the marker.
            updateSquareShader();
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
