/*
 * RelativeLayout that lays its children out in a square. In landscape the side is the smaller of
 * the offered width and height. In other orientations it is 0.8888889 of the screen width. That
 * side is passed as an exact spec for both dimensions.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import util.ScreenUtil;

public class MusicPlayAlbumLayout extends RelativeLayout {
    public MusicPlayAlbumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayAlbumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This sets a measured size from the raw specs; super.onMeasure below then measures again
        // with the square spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int w;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            // For example, a 1080 px wide screen gives a 960 px side.
            w = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8888889F);
        }
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);

        super.onMeasure(childWidthMeasureSpec, childWidthMeasureSpec);
    }
}
