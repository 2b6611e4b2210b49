/*
 * Scales and rotates a bitmap so that it covers a target box of options.width by options.height,
 * then draws it centred onto a new bitmap of exactly that size, so any overflow is cropped. A null
 * bitmap or a non-positive target size returns the input unchanged.
 */
package app.imagetransform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import imageload.ImageOptions;

public class FillTransform extends ImageTransform {
    @Override
    public String getName() {
        return FillTransform.class.getSimpleName();
    }

    @Override
    public Bitmap transform(Bitmap bitmap, ImageOptions options) {
        int targetWidth = options.width;
        int targetHeight = options.height;
        float rotation = options.getRotation() % 360;
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        // Takes the larger of the two axis ratios so the image covers the box; for quarter turns
        // the source width and height are swapped first. Example: target 200x100, source 100x100
        // at 0° gives max(2, 1) = 2, so a 200x200 image is cropped to 200 wide by 100 high.
        float max = Math.max(((float) targetWidth) / (rotation % 180.0f == 0.0f ? (float) bitmap.getWidth() : (float) bitmap.getHeight()), ((float) targetHeight) / (rotation % 180.0f == 0.0f ? (float) bitmap.getHeight() : (float) bitmap.getWidth()));
        // Integer halves of the size gap move the unscaled source centre onto the target centre;
        // rotation and scale then pivot on that centre.
        int width = (targetWidth - bitmap.getWidth()) / 2;
        int height = (targetHeight - bitmap.getHeight()) / 2;
        Matrix matrix = new Matrix();
        matrix.setTranslate((float) width, (float) height);
        float centerX = (float) (targetWidth / 2);
        float centerY = (float) (targetHeight / 2);
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postScale(max, max, centerX, centerY);
        Bitmap createBitmap = Bitmap.createBitmap(Math.max(1, targetWidth), Math.max(1, targetHeight), options.config);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap, matrix, new Paint(1));
        return createBitmap;
    }
}
