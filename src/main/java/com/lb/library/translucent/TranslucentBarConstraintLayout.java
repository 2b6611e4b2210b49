/*
 * ConstraintLayout that decides per side which system bar insets become padding, using a
 * TranslucentBarPolicy configured from XML attributes or the setters. computeSystemWindowInsets
 * lets super fill the rect and then zeroes the sides the policy disallows. fitSystemWindows zeroes
 * those sides before super uses the rect. onApplyWindowInsets hands copies of the raw insets to
 * registered InsetsListeners before default handling.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationConstraintLayout;

import insets.ViewRegistry;
import insets.InsetsListener;

import media.plus.music.musicplayer.R;
import util.ViewUtil;

public class TranslucentBarConstraintLayout extends ConfigurationConstraintLayout implements ViewRegistry {
    private final TranslucentBarPolicy barPolicy;

    public TranslucentBarConstraintLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public TranslucentBarConstraintLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // The policy starts with defaults (no status bar inset, all navigation bar sides) before
        // any attribute is read.
        barPolicy = new TranslucentBarPolicy();
        if (attr != null) {
            // Attributes left out of the XML keep the policy defaults.
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TranslucentBarConstraintLayout, defStyle, 0);
            barPolicy.statusBarPadding = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_needStatusBarHeight, barPolicy.statusBarPadding);
            barPolicy.navigationBarPadding = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_needNavigationBarHeight, barPolicy.navigationBarPadding);
            barPolicy.navigationBarPaddingLeft = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_needNavigationBarLeftWidth, barPolicy.navigationBarPaddingLeft);
            barPolicy.navigationBarPaddingRight = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_needNavigationBarRightWidth, barPolicy.navigationBarPaddingRight);
            barPolicy.navigationBarPaddingBottom = a.getBoolean(R.styleable.TranslucentBarConstraintLayout_needNavigationBarBottomHeight, barPolicy.navigationBarPaddingBottom);
            a.recycle();
        }
    }

    @Override
    public void addInsetsListener(InsetsListener insetsListener) {
        barPolicy.addListener(insetsListener);
    }

    @Override
    public WindowInsets computeSystemWindowInsets(WindowInsets insets, Rect inoutInsets) {
        // Only inoutInsets is trimmed; the WindowInsets returned from super pass on unchanged.
        insets = super.computeSystemWindowInsets(insets, inoutInsets);
        barPolicy.applyPadding(inoutInsets, ViewUtil.isRtl(this));
        return insets;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // With defaults in LTR, a rect of top 24 and bottom 48 reaches super as top 0 and bottom
        // 48.
        barPolicy.applyPadding(insets, ViewUtil.isRtl(this));
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Listeners see the insets before any policy trimming and regardless of the flags.
        barPolicy.dispatchWindowInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    /**
     * The setters only change flags; they do not start a new insets pass, so the change applies
     * from the next one.
     */
    public void setAllowNavigationBarPadding(boolean flag) {
        barPolicy.navigationBarPadding = flag;
    }

    public void setAllowNavigationBarPaddingBottom(boolean flag) {
        barPolicy.navigationBarPaddingBottom = flag;
    }

    public void setAllowNavigationBarPaddingLeft(boolean flag) {
        barPolicy.navigationBarPaddingLeft = flag;
    }

    public void setAllowNavigationBarPaddingRight(boolean flag) {
        barPolicy.navigationBarPaddingRight = flag;
    }

    public void setAllowStatusBarPadding(boolean flag) {
        barPolicy.statusBarPadding = flag;
    }

    /**
     * Left empty, so any external insets listener set on this layout is ignored and the policy
     * stays the only insets handling.
     */
    @Override
    public void setOnApplyWindowInsetsListener(final View.OnApplyWindowInsetsListener listener) {
    }
}
