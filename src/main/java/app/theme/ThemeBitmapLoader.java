package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import app.music.image.FastBlur;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a theme's picture at about screen size, optionally blurred. A relative path is read from
 * the app's assets (the bundled "skin/res/..." pictures), an absolute one from the file system.
 */
public final class ThemeBitmapLoader {

    private ThemeBitmapLoader() {
    }

    /**
     * Returns the theme's picture, or null when it has no path, is not downloaded (http) or cannot
     * be read. blur 0 gives the sharp picture; larger values blur it more (the editor offers up to
     * 50, the blurred background copy uses 80), and the result is then smaller than the screen.
     */
    public static Bitmap load(Context context, PictureTheme theme, int blur) {
        String path = theme.getPicturePath();
        if (path == null || path.startsWith("http")) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenMax = Math.max(metrics.widthPixels, metrics.heightPixels);
        // A blurred picture loses its detail anyway, so it is decoded and blurred at a fraction
        // of the size: blur 80 works on a picture one ninth of the screen.
        int scale = 1 + Math.max(0, blur) / 10;
        int targetMax = Math.max(1, screenMax / scale);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sourceMax = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (sourceMax / (sampleSize * 2) >= targetMax) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(context, path, options);
        if (bitmap == null || blur <= 0) {
            return bitmap;
        }
        int decodedMax = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedMax > targetMax) {
            float ratio = targetMax / (float) decodedMax;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        return FastBlur.blur(bitmap, Math.max(1, blur / 8), true, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }
}
