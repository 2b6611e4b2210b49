/*
 * Rotates a bitmap and scales it to cover the target size from options, but it halves large
 * upscales. The output bitmap takes the scaled, rotated dimensions rather than the target's. A
 * null bitmap, a non-positive target or a rotation of zero returns the input unchanged, as does a
 * null result from createBitmap.
 */
package app.imagetransform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import imageload.ImageOptions;

public class SubsampleTransform extends ImageTransform {
    @Override
    public String getName() {
        return SubsampleTransform.class.getSimpleName();
    }

    @Override
    public Bitmap transform(Bitmap bitmap, ImageOptions options) {
        float sourceWidth;
        int sourceHeight;
        int targetWidth = options.width;
        int targetHeight = options.height;
        // Java's % keeps the sign, so -90 stays -90 and takes the swapped branch, while 360
        // becomes 0 and returns early.
        float rotation = options.getRotation() % 360;
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        if (rotation == 0.0f) {
            return bitmap;
        }
        if (rotation % 180.0f == 0.0f) {
            sourceWidth = (float) bitmap.getWidth();
            sourceHeight = bitmap.getHeight();
        } else {
            sourceWidth = (float) bitmap.getHeight();
            sourceHeight = bitmap.getWidth();
        }
        // Example: target 100x100, source 10x40 at 180° gives max(10, 2.5) = 10, so the scaled
        // size is 100x400.
        float max = Math.max(((float) targetWidth) / sourceWidth, ((float) targetHeight) / ((float) sourceHeight));
        int scaledWidth = (int) (sourceWidth * max);
        int scaledHeight = (int) (((float) sourceHeight) * max);
        // Halve an upscale while the result would exceed twice the target size
        while (max > 1.0f && ((scaledWidth > 1 && scaledWidth > options.width * 2)
                || (scaledHeight > 1 && scaledHeight > options.height * 2))) {
            max /= 2.0f;
            scaledWidth /= 2;
            scaledHeight /= 2;
        }
        // The offsets are relative to the scaled output, so the source centre lands on the output
        // centre.
        int dx = (scaledWidth - bitmap.getWidth()) / 2;
        int dy = (scaledHeight - bitmap.getHeight()) / 2;
        Matrix matrix = new Matrix();
        matrix.setTranslate((float) dx, (float) dy);
        float centerX = (float) (scaledWidth / 2);
        float centerY = (float) (scaledHeight / 2);
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postScale(max, max, centerX, centerY);
        Bitmap createBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, options.config);
        if (createBitmap == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap, matrix, new Paint(1));
        return createBitmap;
    }
}
