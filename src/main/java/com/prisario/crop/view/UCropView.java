/*
 * Stacks a full-size GestureCropImageView under a full-size OverlayView and wires their listeners
 * in the constructor. Both children exist from the start, so the getters never return null.
 */
package com.prisario.crop.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The crop area: the movable picture with the frame overlay on top. The picture tells the
 * overlay the frame's aspect ratio, and the overlay tells the picture where the frame is.
 */
public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        // 16dp in pixels, e.g. 32px at density 2.0. The padding is set on the overlay only, so the
        // frame is inset while the picture still fills the view.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        overlayView.setPadding(padding, padding, padding, padding);
        // The picture is added first, so the overlay is drawn above it and receives touches before
        // it.
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropImageView.setCropBoundsChangeListener(new GestureCropImageView.CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float ratio) {
                overlayView.setTargetAspectRatio(ratio);
            }
        });
        overlayView.setOverlayViewChangeListener(new OverlayView.OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                cropImageView.setCropRect(cropRect);
            }
        });
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
