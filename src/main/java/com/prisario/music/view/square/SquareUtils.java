package com.prisario.music.view.square;

import android.view.View;

/**
 * Size rules for the Square* layouts, which measure themselves with the rule they are given.
 */
public class SquareUtils {

    /**
     * Turns the measure specs a layout receives into the specs it is measured with.
     */
    public interface Square {
        /**
         * Returns {widthMeasureSpec, heightMeasureSpec}.
         */
        int[] measure(int widthMeasureSpec, int heightMeasureSpec);
    }

    /**
     * One side is taken from the spec and the other is ratio times it. side 0 takes the width
     * (height = width * ratio); any other value takes the height (width = height * ratio). For
     * example, create(0, 1.56f) on a 400 px wide spec gives 400 x 624.
     */
    public static Square create(final int side, final float ratio) {
        return new Square() {
            @Override
            public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
                if (side == 0) {
                    int width = View.MeasureSpec.getSize(widthMeasureSpec);
                    return exactly(width, (int) (width * ratio));
                }
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                return exactly((int) (height * ratio), height);
            }
        };
    }

    static int[] exactly(int width, int height) {
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
