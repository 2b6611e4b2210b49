package skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a picture so that it covers its bounds (centre-cropped, keeping its aspect ratio) and lays
 * a mask colour over it, which darkens or dims the picture behind the content.
 */
public class TintedDrawable extends Drawable {

    private final Drawable drawable;
    private int maskColor;

    public TintedDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0 || bounds.isEmpty()) {
            drawable.setBounds(bounds);
            return;
        }
        // Scale to cover both sides, then centre: the overflow on one axis is clipped in draw.
        float scale = Math.max(bounds.width() / (float) width, bounds.height() / (float) height);
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        int left = bounds.left + (bounds.width() - scaledWidth) / 2;
        int top = bounds.top + (bounds.height() - scaledHeight) / 2;
        drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.clipRect(bounds);
        drawable.draw(canvas);
        if (maskColor != 0) {
            canvas.drawColor(maskColor);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
