package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling-view behaviour for a view with a footer at its bottom. The part of the view pushed
 * below the screen by the app bar is given back as bottom padding, so the footer stays on screen
 * however far the app bar is expanded.
 */
public class FixScrollingFooterBehavior extends DragViewBehavior {

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        if (dependency instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) dependency;
            // With the app bar fully expanded (top 0) the whole scroll range is off screen; fully
            // collapsed (top -range) nothing is.
            int bottomPadding = appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
            if (bottomPadding != child.getPaddingBottom()) {
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), bottomPadding);
                child.requestLayout();
                return true;
            }
        }
        return changed;
    }
}
