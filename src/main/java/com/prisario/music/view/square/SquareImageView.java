package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view measured by a size rule: a square as wide as it is given, unless setSquare sets
 * another rule.
 */
public class SquareImageView extends AppCompatImageView {

    private SquareUtils.Square square = SquareUtils.create(0, 1f);

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the view out again with the new rule.
     */
    public void setSquare(SquareUtils.Square square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = square.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
