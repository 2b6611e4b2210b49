/*
 * Glide transformation that centre-crops through CenterCrop and then paints the result as a circle
 * on a fresh ARGB_8888 bitmap from the pool. One shared INSTANCE is used. The constant disk key,
 * together with equals and hashCode, makes every instance count as the same transformation for
 * Glide's caches.
 */
package app.music.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Glide transformation that centre-crops the bitmap and cuts a circle out of it.
 */
public class CircleTransformation extends CenterCrop {
    public static final CircleTransformation INSTANCE = new CircleTransformation();

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            messageDigest.update("CircleTransformation.com.prisario.music.model.image".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            messageDigest.update("CircleTransformation.com.prisario.music.model.image".getBytes());
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool,
                       Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        // A null crop result is passed back as it is.
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the area outside the circle can stay transparent
        // whatever config the input had.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        // The shader maps the cropped bitmap onto the circle, and anti-aliasing and bitmap
        // filtering smooth its edge.
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is half the width, so a square output gets the largest circle that fits; with
        // a non-square output the circle fits the width only.
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bitmap.getWidth() / 2.0f,
                paint);
        return result;
    }

    /**
     * Without this, CenterCrop's equals would make the memory cache treat every plain centre crop
     * as this transformation.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransformation;
    }

    @Override
    public int hashCode() {
        // Constant, to match equals, which treats all instances as equal.
        return "CircleTransformation.com.prisario.music.model.image".hashCode();
    }
}
