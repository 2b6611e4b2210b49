package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts UCropActivity for a picture and reads its result. The settings travel as intent extras
 * under the "com.prisario.crop." names UCropActivity reads.
 */
public class CropHelper {

    private static final String EXTRA_PREFIX = "com.prisario.crop.";

    private final Intent intent = new Intent();
    private final Bundle extras = new Bundle();

    private CropHelper(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_PREFIX + "InputUri", source);
        extras.putParcelable(EXTRA_PREFIX + "OutputUri", destination);
    }

    /**
     * Crops the picture at source and writes the result to destination, a file Uri.
     */
    public static CropHelper of(Uri source, Uri destination) {
        return new CropHelper(source, destination);
    }

    /**
     * The output Uri of a successful crop, or null.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_PREFIX + "OutputUri");
    }

    /**
     * Fixes the crop frame to x:y.
     */
    public CropHelper withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_PREFIX + "AspectRatioX", x);
        extras.putFloat(EXTRA_PREFIX + "AspectRatioY", y);
        return this;
    }

    /**
     * Scales the result down to fit width x height.
     */
    public CropHelper withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_PREFIX + "MaxSizeX", width);
        extras.putInt(EXTRA_PREFIX + "MaxSizeY", height);
        return this;
    }

    public CropHelper withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Further crop settings.
     */
    public static class Options {

        private final Bundle extras = new Bundle();

        /**
         * The largest side, in pixels, the picture is decoded at for cropping.
         */
        public void setMaxSize(int size) {
            extras.putInt(EXTRA_PREFIX + "MaxBitmapSize", size);
        }

        /**
         * The height of the status bar the crop screen keeps free at its top.
         */
        public void setStatusBarHeight(int height) {
            extras.putInt(EXTRA_PREFIX + "StatusBarHeight", height);
        }
    }
}
