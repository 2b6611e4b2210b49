/*
 * Draws a circle whose diameter is the shorter side of its bounds, centered in them. The top half
 * is filled with one color and the bottom half with another, split at the vertical center. Each
 * half is drawn as the full circle clipped to that half of the bounds.
 */
package app.lrc;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TwoColorCircleDrawable extends Drawable {

    private Paint paint;
    private int startColor, endColor;

    public TwoColorCircleDrawable(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // The save and restore around each clip keep the first half's clip from limiting the
        // second draw.
        canvas.save();
        paint.setColor(startColor);
        canvas.clipRect(bounds.left, bounds.top,
                bounds.right, bounds.centerY());
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restore();
        canvas.save();
        paint.setColor(endColor);
        canvas.clipRect(bounds.left, bounds.centerY(),
                bounds.right, bounds.bottom);
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
