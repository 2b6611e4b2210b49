package com.prisario.music.view.square;

/**
 * Size rule that always measures the same width and height in pixels.
 */
public class FixedSizeProvider implements SquareUtils.Square {

    private final int width;
    private final int height;

    public FixedSizeProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        return SquareUtils.exactly(width, height);
    }
}
