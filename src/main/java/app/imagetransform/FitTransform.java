/*
 * Scales and rotates a bitmap to fit entirely inside a target box of options.width by
 * options.height, centred on a new bitmap of that exact size. A null bitmap or a non-positive
 * target size returns the input unchanged.
 */
package app.imagetransform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import imageload.ImageOptions;

public class FitTransform extends ImageTransform {
    @Override
    public String getName() {
        return FitTransform.class.getSimpleName();
    }

    @Override
    public Bitmap transform(Bitmap bitmap, ImageOptions options) {
        int targetWidth = options.width;
        int targetHeight = options.height;
        float rotation = options.getRotation() % 360;
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        // The smaller axis ratio keeps the whole rotated image inside the box; for quarter turns
        // the width and height are swapped. Example: target 200x100, source 100x100 gives min(2,
        // 1) = 1, so the image stays 100x100 with 50-pixel unpainted bands left and right.
        float min = Math.min(((float) targetWidth) / (rotation % 180.0f == 0.0f ? (float) bitmap.getWidth() : (float) bitmap.getHeight()), ((float) targetHeight) / (rotation % 180.0f == 0.0f ? (float) bitmap.getHeight() : (float) bitmap.getWidth()));
        // Centres the unscaled source on the target before rotating and scaling about the target
        // centre.
        int width = (targetWidth - bitmap.getWidth()) / 2;
        int height = (targetHeight - bitmap.getHeight()) / 2;
        Matrix matrix = new Matrix();
        matrix.setTranslate((float) width, (float) height);
        float centerX = (float) (targetWidth / 2);
        float centerY = (float) (targetHeight / 2);
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postScale(min, min, centerX, centerY);
        Bitmap createBitmap = Bitmap.createBitmap(targetWidth, targetHeight, options.config);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap, matrix, new Paint(1));
        return createBitmap;
    }
}
