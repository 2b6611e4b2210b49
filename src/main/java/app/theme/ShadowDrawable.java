package app.theme;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Title bar background of light themes: clear, with a soft shadow line along its bottom edge that
 * fades upwards from shadowColor. The shadow can be switched off, e.g. for the status bar spacer.
 */
public class ShadowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float shadowSize;
    private final int shadowColor;
    private boolean shadowEnabled = true;

    /**
     * @param shadowSizeDp height of the shadow in dp
     */
    public ShadowDrawable(float shadowSizeDp, int shadowColor) {
        this.shadowSize = shadowSizeDp * Resources.getSystem().getDisplayMetrics().density;
        this.shadowColor = shadowColor;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        if (this.shadowEnabled != shadowEnabled) {
            this.shadowEnabled = shadowEnabled;
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        paint.setShader(new LinearGradient(0, bounds.bottom - shadowSize, 0, bounds.bottom,
                Color.TRANSPARENT, shadowColor, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        if (!shadowEnabled) {
            return;
        }
        Rect bounds = getBounds();
        float top = Math.max(bounds.top, bounds.bottom - shadowSize);
        canvas.drawRect(bounds.left, top, bounds.right, bounds.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
