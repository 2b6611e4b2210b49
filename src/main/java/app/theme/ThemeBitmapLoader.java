package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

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
        return blur(bitmap, Math.max(1, blur / 8));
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

    /**
     * Box blur of the given radius, run twice in each direction (close to a Gaussian blur). Returns
     * a new mutable bitmap.
     */
    private static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return result;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from in to out. Edges repeat the
     * border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius,
                                boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int removed = in[start + clamp(i - radius, length) * step];
                int added = in[start + clamp(i + radius + 1, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                b += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
