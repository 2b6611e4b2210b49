/*
 * Displays a decoded picture through one Matrix that callers move and scale. setImageUri decodes
 * on a background task and posts the result back to the main looper. On success, onBitmapLoaded
 * stores and shows the bitmap, gives subclasses the chance to place it through onImageLaidOut, and
 * then tells the listener. postTranslate and postScale change currentMatrix and apply it to the
 * view again. Only scale changes are reported to the listener.
 */
package com.prisario.crop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import app.database.BackgroundTasks;

/**
 * Shows a picture through a matrix that can be moved and scaled. The picture is decoded in the
 * background from a Uri, at most maxBitmapSize pixels on its longer side.
 */
public class TransformImageView extends AppCompatImageView {

    /**
     * Told when the picture is ready or could not be read, and of every scale change.
     */
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float angle);

        void onScale(float scale);
    }

    protected final Matrix currentMatrix = new Matrix();
    /**
     * Scratch buffer reused by getCurrentScale, so reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Decode results are posted here, so the view and the listener are only touched on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    private Uri outputUri;
    private int maxBitmapSize;

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only under the MATRIX scale type; any other type would
        // ignore currentMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        this.transformImageListener = transformImageListener;
    }

    /**
     * The longest side the picture is decoded at; 0 or less means the screen's longer side.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    /**
     * Starts decoding the picture at inputUri; the crop is later written to outputUri.
     */
    public void setImageUri(final Uri inputUri, Uri outputUri) throws Exception {
        this.outputUri = outputUri;
        // The background task holds the application context rather than the view's own context.
        final Context context = getContext().getApplicationContext();
        // Read on the calling thread before the task starts, so a later setMaxBitmapSize does not
        // change a decode already running.
        final int maxSize = getMaxBitmapSize();
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    decoded = decode(context, inputUri, maxSize);
                    // A null decode is turned into an IOException, so onLoadFailure always
                    // receives a non-null exception.
                    if (decoded == null) {
                        error = new IOException("Cannot decode " + inputUri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            onBitmapLoaded(result);
                        } else if (transformImageListener != null) {
                            transformImageListener.onLoadFailure(failure);
                        }
                    }
                });
            }
        });
    }

    private int getMaxBitmapSize() {
        if (maxBitmapSize > 0) {
            return maxBitmapSize;
        }
        return Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    private static Bitmap decode(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without pixel memory. The stream is opened
        // again for the second pass because the first one consumed it.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // sampleSize doubles until the longer side fits. For a 4000x3000 image with maxSize 1080,
        // the steps are 2 (4000 > 2160) and then 4 (4000 <= 4320), giving roughly 1000x750.
        while (Math.max(options.outWidth, options.outHeight) > maxSize * sampleSize) {
            sampleSize *= 2;
        }
        // Fresh options reset inJustDecodeBounds, so this pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The picture is shown; subclasses place it, then the listener is told.
     */
    protected void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        onImageLaidOut();
        if (transformImageListener != null) {
            transformImageListener.onLoadComplete();
        }
    }

    /**
     * Called once the picture is shown, to give it its first place.
     */
    protected void onImageLaidOut() {
        // The default placement is the identity: the picture at the top-left at its decoded pixel
        // size.
        currentMatrix.reset();
        setImageMatrix(currentMatrix);
    }

    public float getCurrentScale() {
        currentMatrix.getValues(matrixValues);
        // MSCALE_X equals the zoom only while the matrix holds no rotation; this class applies
        // only uniform scales and translations.
        return matrixValues[Matrix.MSCALE_X];
    }

    public void postTranslate(float dx, float dy) {
        // Zero deltas skip the redraw.
        if (dx != 0 || dy != 0) {
            currentMatrix.postTranslate(dx, dy);
            setImageMatrix(currentMatrix);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        // A zero factor would collapse the matrix, so it is ignored. For example, postScale(2, px,
        // py) at scale 1.5 reports 3 to onScale.
        if (deltaScale != 0) {
            currentMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }
}
