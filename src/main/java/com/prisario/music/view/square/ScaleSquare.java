package com.prisario.music.view.square;

import android.view.View;

/**
 * Size rule for a square whose side is the spec width times scale. For example, scale 0.6 on a
 * 500 px wide spec gives 300 x 300.
 */
public class ScaleSquare implements SquareUtils.Square {

    private final float scale;

    public ScaleSquare(float scale) {
        this.scale = scale;
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * scale);
        return SquareUtils.exactly(side, side);
    }
}
