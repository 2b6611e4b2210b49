/*
 * Row of preset colour swatches with single selection. The constructor builds one ImageView per
 * entry of presetColors, with a Space between neighbours, and keeps the swatches in colorViews in
 * the same order as the array, so an index into one is an index into the other. A tap selects that
 * swatch, stores its colour and reports it to the listener. setColor changes the selection from
 * code without notifying.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import app.util.ColorUtils;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

public class ColorSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Order matters: white is the last entry, and setShowWhiteColor relies on that when it hides
     * the final two children.
     */
    private static final int[] presetColors = new int[]{
            0xFFFF4D4D, 0xFF00F582, 0xFF3EACFF, 0xFF00F0F6, 0xFFFFDB65, 0xFFFF6200, 0xFFFFFFFF
    };
    private final List<View> colorViews;
    private OnColorChangedListener listener;
    /**
     * Holds the last colour chosen by a tap or passed to setColor. It may be a value outside
     * presetColors, and then no swatch is selected.
     */
    private int selectedColor;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorViews = new ArrayList<>();
        setOrientation(LinearLayout.HORIZONTAL);
        int radius = DensityUtil.dp2px(context, 4);
        for (int i = 0; i < presetColors.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(ColorFilterUtil.createSelectedDrawable(context,
                    new int[]{R.drawable.vector_color_unselect, R.drawable.vector_color_select}));
            // white gets an outlined background so it stays visible
            ViewUtil.setBackground(imageView,
                    presetColors[i] != 0xFFFFFFFF ? ColorUtil.createRoundSelector(presetColors[i], 0x1AFFFFFF, radius)
                            : ColorUtil.createStrokeRoundRect(radius, DensityUtil.dp2px(context, 1), 0x1A000000, presetColors[i], 0x1A000000));
            imageView.setOnClickListener(this);
            // Colours that ColorUtils reports as light get a grey icon tint, so the select mark
            // still contrasts with the swatch.
            if (ColorUtils.isLightColor(presetColors[i])) {
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(0xFF999999));
            }
            // Width comes only from weight. Seven swatches at 5 and six spaces at 1 give each
            // swatch 5/41 of the row width and each gap 1/41.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 5;
            addView(imageView, layoutParams);
            colorViews.add(imageView);
            // No Space follows the last swatch, so the row ends flush with the last colour.
            if (i != presetColors.length - 1) {
                Space space = new Space(context);
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                addView(space, lp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the swatch that is already selected does nothing, so the listener fires only on
        // a real change.
        if (v.isSelected())
            return;

        for (int i = 0; i < colorViews.size(); i++) {
            View itemView = colorViews.get(i);
            itemView.setSelected(itemView == v);
            if (itemView.isSelected()) {
                selectedColor = presetColors[i];
            }
        }
        if (listener != null) {
            listener.onColorChanged(selectedColor);
        }
    }

    /**
     * The colour is matched exactly against presetColors, and the listener is not called.
     */
    public void setColor(int color) {
        this.selectedColor = color;
        for (int i = 0; i < colorViews.size(); i++) {
            View itemView = colorViews.get(i);
            itemView.setSelected(color == presetColors[i]);
        }
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < colorViews.size(); i++) {
            View itemView = colorViews.get(i);
            itemView.setEnabled(enabled);
        }

    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The last two children are the Space before the white swatch and the white swatch itself, so
     * both are hidden or shown together. With two or fewer children nothing changes.
     */
    public void setShowWhiteColor(boolean showWhite) {
        int count = getChildCount();
        if (count > 2) {
            for (int i = count - 2; i < count; i++) {
                ViewUtil.setGone(getChildAt(i), !showWhite);
            }
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
