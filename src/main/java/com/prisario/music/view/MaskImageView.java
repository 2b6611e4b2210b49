/*
 * Draws the image normally, then fills the whole canvas with maskColor. The colour comes from the
 * maskColor style attribute and defaults to 0, which is fully transparent and leaves the image
 * unchanged.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import media.plus.music.musicplayer.R;

/**
 * Image view with a colour drawn over the whole image, such as a dimming layer behind text.
 */
public class MaskImageView extends AppCompatImageView {

    private int maskColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView);
        maskColor = a.getColor(R.styleable.MaskImageView_maskColor, 0);
        a.recycle();
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing after super places the colour above the image.
        canvas.drawColor(maskColor);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        // postInvalidate lets this setter be called off the UI thread.
        postInvalidate();
    }
}
