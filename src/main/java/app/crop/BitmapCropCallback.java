package app.crop;

import android.net.Uri;

/**
 * Told how cropping a picture ended.
 */
public interface BitmapCropCallback {

    /**
     * The cropped picture was written to uri. The offsets are the crop's top left corner in the
     * decoded picture; width and height are the written picture's size.
     */
    void onBitmapCropped(Uri uri, int offsetX, int offsetY, int width, int height);

    void onCropFailure(Throwable t);
}
