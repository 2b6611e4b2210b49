package com.prisario.music.model.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Full-screen background picture (a blurred cover or the skin's picture), cropped to fill the
 * view.
 */
public class SkinImageView extends AppCompatImageView {

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
