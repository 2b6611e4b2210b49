/*
 * Computes a centred crop frame of the target aspect ratio inside the padded area each time the
 * size or the ratio changes, reports it to the listener and redraws. Drawing dims the area outside
 * the frame, or outside its inscribed circle, through a clip, then draws the optional grid and
 * outline without that clip. Most setters only store a value and invalidate.
 */
package com.prisario.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the crop frame over the picture: the largest frame of the wanted aspect ratio that fits
 * the view's padded area, centred, with everything outside it dimmed. A frame outline and a grid
 * can be drawn on top.
 */
public class OverlayView extends View {

    /**
     * Told where the crop frame is whenever it moves.
     */
    interface OverlayViewChangeListener {
        /**
         * Receives the overlay's own rectangle object each time it is recomputed.
         */
        void onCropRectUpdated(RectF cropRect);
    }

    /**
     * Stays empty until both a positive size and a positive ratio are known, and nothing is drawn
     * meanwhile.
     */
    private final RectF cropRect = new RectF();
    /**
     * Circle inscribed in the frame, rebuilt with it and used when circleDimmedLayer is on.
     */
    private final Path circlePath = new Path();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OverlayViewChangeListener listener;
    private float targetAspectRatio;
    private int dimmedColor = 0x8C000000;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid;
    /**
     * Number of inner lines per direction; 2 splits the frame into thirds.
     */
    private int cropGridRowCount = 2;
    private int cropGridColumnCount = 2;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80FFFFFF);
        // Clipping by a path needs the software renderer on older versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Resizing the frame by hand is not offered; the frame keeps the wanted aspect ratio, which is
     * what false asks for.
     */
    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
    }

    public void setDimmedColor(int dimmedColor) {
        this.dimmedColor = dimmedColor;
        invalidate();
    }

    /**
     * Dims everything outside the circle inscribed in the frame instead of outside the frame.
     */
    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        this.circleDimmedLayer = circleDimmedLayer;
        invalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
        invalidate();
    }

    public void setCropGridRowCount(int count) {
        this.cropGridRowCount = count;
        invalidate();
    }

    public void setCropGridColumnCount(int count) {
        this.cropGridColumnCount = count;
        invalidate();
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
        invalidate();
    }

    void setTargetAspectRatio(float ratio) {
        this.targetAspectRatio = ratio;
        // The frame is recomputed at once. A ratio set before layout takes effect when
        // onSizeChanged follows.
        updateCropRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
    }

    private void updateCropRect() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - top;
        // Without a usable area or ratio, the previous frame is kept.
        if (width <= 0 || height <= 0 || targetAspectRatio <= 0) {
            return;
        }
        // The width is fitted first, falling back to the height when the frame would be too tall.
        // In a 1000x800 area, a ratio of 1.5 gives 1000x666.7 set 66.7 down, while a ratio of 1
        // gives 800x800 set 100 in from the left.
        float frameWidth = width;
        float frameHeight = width / targetAspectRatio;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * targetAspectRatio;
        }
        cropRect.set(left + (width - frameWidth) / 2f, top + (height - frameHeight) / 2f,
                left + (width + frameWidth) / 2f, top + (height + frameHeight) / 2f);
        circlePath.reset();
        // The radius is half the shorter side, so the circle touches the frame's nearer edges.
        circlePath.addCircle(cropRect.centerX(), cropRect.centerY(),
                Math.min(cropRect.width(), cropRect.height()) / 2f, Path.Direction.CW);
        if (listener != null) {
            listener.onCropRectUpdated(cropRect);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        // The clip removes the frame or circle from the drawing area, so drawColor dims only the
        // outside. Save and restore confine the clip to the dimming step.
        canvas.save();
        if (circleDimmedLayer) {
            canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(dimmedColor);
        canvas.restore();
        if (showCropGrid) {
            // Lines sit at i/(count+1) of the frame. For example, a row count of 2 puts lines at a
            // third and two thirds of the height.
            for (int i = 1; i < cropGridRowCount + 1; i++) {
                float y = cropRect.top + cropRect.height() * i / (cropGridRowCount + 1);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
            for (int i = 1; i < cropGridColumnCount + 1; i++) {
                float x = cropRect.left + cropRect.width() * i / (cropGridColumnCount + 1);
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            // Drawn last, so the outline sits above the dimming and the grid.
            canvas.drawRect(cropRect, framePaint);
        }
    }
}
