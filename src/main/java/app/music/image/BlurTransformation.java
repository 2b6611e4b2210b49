/*
 * Glide bitmap transformation that blurs with a fixed radius, using RenderScript where it is
 * available and FastBlur otherwise. Its cache key, equals and hashCode all derive from the radius,
 * so Glide's disk and memory caches keep the results for different radii apart.
 */
package app.music.image;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import common.AppContext;
import common.AppLog;

/**
 * Glide transformation that blurs the bitmap with the given radius.
 */
public class BlurTransformation extends BitmapTransformation {
    /**
     * Shared radius-40 instance, used by MusicImageLoader for the blurred skin background.
     */
    public static final BlurTransformation DEFAULT = new BlurTransformation(40);
    private int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            messageDigest.update(cacheKey().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            messageDigest.update(cacheKey().getBytes());
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A radius of 0 or below leaves the bitmap as it is.
        if (radius <= 0) {
            return toTransform;
        }

        // getConfig can return null for some bitmaps; ARGB_8888 is then used for the FastBlur
        // path.
        Bitmap.Config config = toTransform.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap bitmap = null;
        // RenderScript is tried only from API 18 on; an RSRuntimeException falls through to
        // FastBlur, so a blurred bitmap is still returned.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                bitmap = RenderScriptBlur.blur(AppContext.getInstance().getContext(), toTransform, radius);
                if (AppLog.enabled) {
                    Log.e("devlog", "transform 1:" + bitmap);
                }
                return bitmap;
            } catch (RSRuntimeException e) {
                if (AppLog.enabled) {
                    Log.e("devlog", "transform 2:" + Log.getStackTraceString(e));
                }
            }
        }
        bitmap = FastBlur.blur(toTransform, radius, true, config);
        return bitmap;
    }

    public String cacheKey() {
        return "com.prisario.music.model.image.BlurTransformation" + radius;
    }

    /**
     * Glide's memory cache tells transformations apart with equals and hashCode, so blurs of
     * different radii are not mixed up.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Built from the same radius-bearing key that equals compares by radius, so equal
        // instances hash alike.
        return cacheKey().hashCode();
    }
}
