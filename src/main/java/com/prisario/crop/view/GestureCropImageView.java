/*
 * Keeps the picture's view matrix in step with touch gestures so that the picture covers a crop
 * frame handed in by the overlay through setCropRect. The picture is first placed once both a
 * bitmap and a non-empty frame exist, whichever comes last. Pinch and drag then change the matrix
 * directly, and lifting the finger starts an animation that blends the matrix towards one that
 * covers the frame. Cropping inverts the current matrix to find the frame in bitmap pixels, then
 * cuts, scales and compresses that area in a task given to BackgroundTasks, and posts the outcome
 * back through a main-looper handler. A new touch or a crop first stops any running animation.
 */
package com.prisario.crop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.OutputStream;

import app.crop.BitmapCropCallback;
import app.database.BackgroundTasks;

/**
 * The picture under the crop frame. It is moved with one finger and scaled with two; when let go
 * it glides back so that it covers the frame again. Cropping writes the part under the frame to
 * the output Uri.
 */
public class GestureCropImageView extends TransformImageView {

    /**
     * Told the aspect ratio the crop frame must take.
     */
    interface CropBoundsChangeListener {
        /**
         * Called with the width-to-height ratio the frame should take, either when one is set or
         * when the picture's own ratio is adopted on load.
         */
        void onCropAspectRatioChanged(float ratio);
    }

    /**
     * The frame in view coordinates. While it is empty, touches are ignored and cropping fails.
     */
    private final RectF cropRect = new RectF();
    private final RectF imageRect = new RectF();
    /**
     * Posts crop results back to the main thread, where the callback runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private CropBoundsChangeListener cropBoundsChangeListener;
    /**
     * Zero or negative means not chosen yet, and onBitmapLoaded then replaces it with the bitmap's
     * ratio.
     */
    private float targetAspectRatio;
    /**
     * Upper scale limit as a multiple of getMinScale. For example, 10 with a minimum of 0.75 caps
     * zoom at 7.5.
     */
    private float maxScaleMultiplier = 10f;
    private long wrapAnimDuration = 500;
    /**
     * Result size caps; the result is scaled down only when both caps are positive.
     */
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private boolean scaleEnabled = true;
    /**
     * The running wrap animation, or null; kept so that a new touch or a crop can stop it.
     */
    private ValueAnimator wrapAnimator;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pinch factor is clamped so the product never passes the maximum scale. At scale 6
        // with a cap of 7.5, a factor of 1.5 would give 9, so it becomes 1.25. Shrinking below the
        // minimum is allowed here and undone later by wrapCropBounds.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scaleEnabled) {
                    float scale = getCurrentScale();
                    float factor = detector.getScaleFactor();
                    float maxScale = getMinScale() * maxScaleMultiplier;
                    if (scale * factor > maxScale) {
                        factor = maxScale / scale;
                    }
                    postScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // move the picture with the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        this.cropBoundsChangeListener = listener;
    }

    /**
     * Width divided by height of the crop frame; 0 takes the picture's own ratio once it is loaded.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        // Only a positive ratio is passed on; zero waits for onBitmapLoaded to supply one.
        if (targetAspectRatio > 0 && cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
        }
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    /**
     * How far the picture can be scaled up, as a multiple of the scale at which it just covers the
     * frame.
     */
    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        this.wrapAnimDuration = duration;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /**
     * Turning by gesture is not offered: the picture always stays upright, which is what false
     * asks for.
     */
    public void setRotateEnabled(boolean rotateEnabled) {
    }

    /**
     * The crop frame in this view's coordinates, set by the overlay.
     */
    void setCropRect(RectF rect) {
        cropRect.set(rect);
        // Before a bitmap is loaded there is nothing to place; onImageLaidOut does it later.
        if (bitmap != null) {
            placeImage();
        }
    }

    @Override
    protected void onBitmapLoaded(Bitmap bitmap) {
        // The ratio is fixed and announced before the superclass gets the bitmap. For example, a
        // 600x400 picture gives 1.5.
        if (targetAspectRatio <= 0) {
            targetAspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
            if (cropBoundsChangeListener != null) {
                cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
            }
        }
        super.onBitmapLoaded(bitmap);
    }

    @Override
    protected void onImageLaidOut() {
        // Placement needs a frame as well as a bitmap. When the frame is not set yet, setCropRect
        // places the picture once it arrives.
        if (!cropRect.isEmpty()) {
            placeImage();
        }
    }

    /**
     * Scales the picture to just cover the frame and centres it on the frame.
     */
    private void placeImage() {
        // Example: a 300x300 frame centred at (250, 250) and a 600x400 bitmap give scale 0.75, a
        // 450x300 picture and a translation of (25, 100). The picture then overhangs the frame by
        // 75 on the left and on the right.
        float scale = getMinScale();
        currentMatrix.reset();
        currentMatrix.postScale(scale, scale);
        currentMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2f,
                cropRect.centerY() - bitmap.getHeight() * scale / 2f);
        setImageMatrix(currentMatrix);
    }

    private float getMinScale() {
        if (bitmap == null || cropRect.isEmpty()) {
            return 1f;
        }
        // The larger of the two ratios makes both sides at least as large as the frame, with any
        // overhang on a single axis.
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on while there is nothing to move.
        if (bitmap == null || cropRect.isEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new finger stops a running glide, so the picture can be caught where it is.
            cancelAllAnimations();
        }
        scaleDetector.onTouchEvent(event);
        // Dragging is skipped during a pinch so that the two gestures do not both move the
        // picture.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Cancel is handled like a lift, so an interrupted gesture still ends with the frame
        // covered.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            wrapCropBounds();
        }
        return true;
    }

    /**
     * Glides the picture back so that it covers the frame, scaling it up first when it became too
     * small.
     */
    private void wrapCropBounds() {
        final Matrix start = new Matrix(currentMatrix);
        final Matrix end = new Matrix(currentMatrix);
        float scale = getCurrentScale();
        float minScale = getMinScale();
        // Scaling about the frame centre keeps the area under the frame in place while bringing
        // the scale back to the minimum.
        if (scale < minScale) {
            end.postScale(minScale / scale, minScale / scale, cropRect.centerX(), cropRect.centerY());
        }
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        end.mapRect(imageRect);
        float dx = 0;
        float dy = 0;
        // A gap on a side is closed by shifting by its size. For example, a picture left edge at
        // 120 against a frame left of 100 gives dx = -20.
        if (imageRect.left > cropRect.left) {
            dx = cropRect.left - imageRect.left;
        } else if (imageRect.right < cropRect.right) {
            dx = cropRect.right - imageRect.right;
        }
        if (imageRect.top > cropRect.top) {
            dy = cropRect.top - imageRect.top;
        } else if (imageRect.bottom < cropRect.bottom) {
            dy = cropRect.bottom - imageRect.bottom;
        }
        end.postTranslate(dx, dy);
        // No animation starts when the picture already covers the frame.
        if (end.equals(start)) {
            return;
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        final float[] now = new float[9];
        start.getValues(from);
        end.getValues(to);
        // All nine matrix values are blended linearly from start to end, so scale and translation
        // change together over wrapAnimDuration.
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        wrapAnimator.setDuration(wrapAnimDuration);
        wrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    now[i] = from[i] + (to[i] - from[i]) * fraction;
                }
                currentMatrix.setValues(now);
                setImageMatrix(currentMatrix);
            }
        });
        wrapAnimator.start();
    }

    public void cancelAllAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    /**
     * Writes the part of the picture under the frame to the output Uri in the background, scaled
     * down to the maximum result size when one is set, and tells the callback on the main thread.
     */
    public void cropAndSaveImage(final Bitmap.CompressFormat format, final int quality, final BitmapCropCallback callback) {
        // A running glide is stopped so that the matrix read below no longer changes.
        cancelAllAnimations();
        if (bitmap == null || cropRect.isEmpty()) {
            // A missing bitmap or frame fails at once, with the callback invoked on the calling
            // thread.
            callback.onCropFailure(new IllegalStateException("Nothing to crop"));
            return;
        }
        // Inverting the matrix maps the frame from view to bitmap pixels. With scale 0.75 and
        // translation (25, 100), the frame from 100 to 400 maps to left 100, top 0, and a width
        // and height of 400.
        Matrix inverse = new Matrix();
        currentMatrix.invert(inverse);
        RectF area = new RectF(cropRect);
        inverse.mapRect(area);
        // The area is clamped to the bitmap: it starts no lower than 0 and its size stops at the
        // right and bottom edges.
        final int left = Math.max(0, Math.round(area.left));
        final int top = Math.max(0, Math.round(area.top));
        final int width = Math.min(bitmap.getWidth() - left, Math.round(area.width()));
        final int height = Math.min(bitmap.getHeight() - top, Math.round(area.height()));
        final Bitmap source = bitmap;
        final Uri output = getOutputUri();
        final Context context = getContext().getApplicationContext();
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                int outWidth = 0;
                int outHeight = 0;
                try {
                    // Width and height are kept at 1 or more, since createBitmap rejects a zero
                    // size.
                    Bitmap cropped = Bitmap.createBitmap(source, left, top, Math.max(1, width), Math.max(1, height));
                    float ratio = 1f;
                    // The ratio is capped at 1, so the result is only ever shrunk. A 400x400 crop
                    // with caps of 200x100 gives a ratio of 0.25 and a 100x100 result.
                    if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0) {
                        ratio = Math.min(1f, Math.min(maxResultImageSizeX / (float) cropped.getWidth(),
                                maxResultImageSizeY / (float) cropped.getHeight()));
                    }
                    if (ratio < 1f) {
                        Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * ratio)),
                                Math.max(1, Math.round(cropped.getHeight() * ratio)), true);
                        // createBitmap can return the source bitmap itself, which must stay
                        // usable, so only an intermediate copy is recycled.
                        if (scaled != cropped && cropped != source) {
                            cropped.recycle();
                        }
                        cropped = scaled;
                    }
                    try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
                        // A null stream or a failed compress counts as a write error and reaches
                        // the catch below.
                        if (out == null || !cropped.compress(format, quality, out)) {
                            throw new java.io.IOException("Cannot write " + output);
                        }
                    }
                    outWidth = cropped.getWidth();
                    outHeight = cropped.getHeight();
                } catch (Throwable t) {
                    // Any throwable, errors included, is kept and reported through the callback
                    // rather than escaping the task.
                    error = t;
                }
                final Throwable failure = error;
                final int resultWidth = outWidth;
                final int resultHeight = outHeight;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            // left and top are in the source bitmap's pixels, while the size is
                            // that of the written, possibly scaled, result.
                            callback.onBitmapCropped(output, left, top, resultWidth, resultHeight);
                        } else {
                            callback.onCropFailure(failure);
                        }
                    }
                });
            }
        });
    }
}
