/*
 * Draws the text normally, then a 1dp line across the bottom between the horizontal paddings,
 * using the text's own paint.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import util.DensityUtil;

public class UnderlineTextView extends AppCompatTextView {
    private float underlineWidth;

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        underlineWidth = DensityUtil.dp2px(context, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers the stroke just inside the bottom edge; a 3px stroke in a 100px view gets y 98
        // and covers 96.5 to 99.5.
        float y = getHeight() - underlineWidth / 2f - 0.5f;
        float textStrokeWidth = getPaint().getStrokeWidth();
        getPaint().setStrokeWidth(underlineWidth);
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, getPaint());
        // Restores the stroke width so later text drawing with this paint is unchanged.
        getPaint().setStrokeWidth(textStrokeWidth);
    }
}
