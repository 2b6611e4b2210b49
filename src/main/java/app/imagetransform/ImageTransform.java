/*
 * Base for named bitmap transforms that are driven by ImageOptions size, rotation and config.
 */
package app.imagetransform;

import android.graphics.Bitmap;

import imageload.ImageOptions;

public abstract class ImageTransform {
    public abstract String getName();

    public abstract Bitmap transform(Bitmap bitmap, ImageOptions options);
}
