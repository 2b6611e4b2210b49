/*
 * Shows a small rounded popup from the enable-equalizer layout, tinted with the color given at
 * construction and dropped below an anchor view. If the anchor has scrolled above the top of the
 * screen, showAtLocation first scrolls the nearest ancestor that can scroll up back to its top,
 * and only then shows the popup.
 */
package app.popupmenu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.prisario.music.activity.base.BaseActivity;

import media.plus.music.musicplayer.R;

import util.ColorUtil;
import util.DensityUtil;
import util.LayoutDirectionUtil;

import popup.BasePopup;

public class EqualizerEnablePopup extends BasePopup<BaseActivity> {

    private final int color;

    public EqualizerEnablePopup(BaseActivity baseActivity, int color) {
        super(baseActivity, true);
        this.color = color;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ColorUtil.createRoundDrawable(DensityUtil.dp2px(this.activity, 4.0f), this.color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return true;
    }

    @Override
    protected void showAtLocation(View view) {
        // A negative screen y means the anchor sits above the visible top. With y of 0 or more,
        // the popup shows at once, 8dp below the anchor and shifted left by the anchor's width in
        // right-to-left layouts.
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        if (iArr[1] >= 0) {
            this.popupWindow.showAsDropDown(view, LayoutDirectionUtil.isRtl(this.activity) ? -view.getWidth() :  0, DensityUtil.dp2px(this.activity, 8.0f));
            return;
        }
        // The anchor is above the screen: scroll the nearest parent that can scroll up back to its top
        View view2 = view;
        // Climbs the parents until one can still scroll up. If the chain ends at a parent that is
        // not a View, the popup is shown without scrolling.
        do {
            ViewParent parent = view2.getParent();
            if (!(parent instanceof View)) {
                this.popupWindow.showAsDropDown(view, LayoutDirectionUtil.isRtl(this.activity) ? -view.getWidth() :  0, DensityUtil.dp2px(this.activity, 8.0f));
                return;
            }
            view2 = (View) parent;
        } while (!view2.canScrollVertically(-1));
        view2.scrollTo(0, 0);
        this.popupWindow.showAsDropDown(view, LayoutDirectionUtil.isRtl(this.activity) ? -view.getWidth() :  0, DensityUtil.dp2px(this.activity, 8.0f));
    }
}
