/*
 * LinearLayout version of the same per-side inset trimming, driven by its own
 * TranslucentBarPolicy. The flags come from the layout's own styleable attributes or from the
 * setters. Both inset entry points pass the rect through the policy, which mirrors left and right
 * in RTL. onApplyWindowInsets first forwards copies of the untouched insets to registered
 * InsetsListeners.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationLinearLayout;

import insets.InsetsListener;
import insets.ViewRegistry;

import media.plus.music.musicplayer.R;
import util.ViewUtil;

public class TranslucentBarLinearLayout extends ConfigurationLinearLayout implements ViewRegistry {
    private final TranslucentBarPolicy barPolicy;

    public TranslucentBarLinearLayout(final Context context, final AttributeSet attr) {
        this(context, attr, 0);
    }

    public TranslucentBarLinearLayout(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
        // Created before the attributes are read so that each getBoolean default falls back to the
        // policy's own initial value.
        barPolicy = new TranslucentBarPolicy();
        if (attr != null) {
            // Attributes left out of the XML keep the policy defaults.
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TranslucentBarLinearLayout, defStyle, 0);
            barPolicy.statusBarPadding = a.getBoolean(R.styleable.TranslucentBarLinearLayout_needStatusBarHeight, barPolicy.statusBarPadding);
            barPolicy.navigationBarPadding = a.getBoolean(R.styleable.TranslucentBarLinearLayout_needNavigationBarHeight, barPolicy.navigationBarPadding);
            barPolicy.navigationBarPaddingLeft = a.getBoolean(R.styleable.TranslucentBarLinearLayout_needNavigationBarLeftWidth, barPolicy.navigationBarPaddingLeft);
            barPolicy.navigationBarPaddingRight = a.getBoolean(R.styleable.TranslucentBarLinearLayout_needNavigationBarRightWidth, barPolicy.navigationBarPaddingRight);
            barPolicy.navigationBarPaddingBottom = a.getBoolean(R.styleable.TranslucentBarLinearLayout_needNavigationBarBottomHeight, barPolicy.navigationBarPaddingBottom);
            // The TypedArray must be recycled once all five flags are read.
            a.recycle();
        }
    }

    @Override
    public void addInsetsListener(final InsetsListener insetsListener) {
        // Null and duplicate listeners are dropped by the policy.
        barPolicy.addListener(insetsListener);
    }

    @Override
    public WindowInsets computeSystemWindowInsets(final WindowInsets insets, final Rect inoutInsets) {
        // Super fills inoutInsets, and the policy then zeroes the disallowed sides in place; the
        // returned insets are those from super.
        WindowInsets back = super.computeSystemWindowInsets(insets, inoutInsets);
        barPolicy.applyPadding(inoutInsets, ViewUtil.isRtl(this));
        return back;
    }

    @Override
    protected boolean fitSystemWindows(final Rect insets) {
        // Trimming happens before super consumes the rect, e.g. with statusBarPadding false a top
        // inset of 24 is passed on as 0.
        barPolicy.applyPadding(insets, ViewUtil.isRtl(this));
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Dispatch happens before super, and listeners get the full insets, not the trimmed
        // padding.
        barPolicy.dispatchWindowInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    /**
     * Turning this off zeroes left, right and bottom even when the per-side flags stay true; it
     * takes effect at the next insets pass.
     */
    public void setAllowNavigationBarPadding(final boolean flag) {
        barPolicy.navigationBarPadding = flag;
    }

    public void setAllowNavigationBarPaddingBottom(final boolean flag) {
        barPolicy.navigationBarPaddingBottom = flag;
    }

    public void setAllowNavigationBarPaddingLeft(final boolean flag) {
        barPolicy.navigationBarPaddingLeft = flag;
    }

    public void setAllowNavigationBarPaddingRight(final boolean flag) {
        barPolicy.navigationBarPaddingRight = flag;
    }

    public void setAllowStatusBarPadding(final boolean flag) {
        barPolicy.statusBarPadding = flag;
    }

    /**
     * Intentionally empty, so external insets listeners are discarded; listeners go through
     * addInsetsListener instead.
     */
    @Override
    public void setOnApplyWindowInsetsListener(final View.OnApplyWindowInsetsListener listener) {
    }
}
