/*
 * Forces the toolbar to an exact height equal to the theme's action bar size. On KitKat and later
 * the status bar height is added to that height and also becomes the top padding, so the content
 * lies below the status bar.
 */
package com.prisario.music.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.R;

import util.ScreenUtil;

public class SpecialToolbarForCollapsing extends Toolbar {
    public SpecialToolbarForCollapsing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialToolbarForCollapsing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getActionBarSize() {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // Resolves the dimension with the current display metrics, so a dp value becomes pixels.
        return (int) tv.getDimension(getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int actionBarSize = getActionBarSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
            // Overwrites any top padding from the layout on every measure pass.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
            actionBarSize += statusBarHeight;
        }
        // The incoming height spec is ignored. Example: a 168px action bar and a 72px status bar
        // give an exact 240px.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(actionBarSize, View.MeasureSpec.EXACTLY));
    }
}
