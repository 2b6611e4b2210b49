/*
 * Layout whose width is forced to a fixed fraction of the width its parent offers. The fraction is
 * one fifth, or one tenth when EffectPreferences.getEqualizerType() returns 1, so five or ten such
 * items span that width.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.audio.util.EffectPreferences;

public class EqualizerItemLayout extends LinearLayout {

    public EqualizerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualizerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getMode(widthMeasureSpec);
        // For example, 1000 px offered gives 200 px, or 100 px for type 1. The height spec passes
        // through unchanged.
        int width = MeasureSpec.getSize(widthMeasureSpec) / 5;
        if (EffectPreferences.getEqualizerType() == 1) {
            width = MeasureSpec.getSize(widthMeasureSpec) / 10;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
