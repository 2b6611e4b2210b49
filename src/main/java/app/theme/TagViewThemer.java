/*
 * Applies theme colors to views by matching upper-case tag strings, each tied to one widget type
 * such as the floating button, tab layout or edit texts. apply returns false only for an unknown
 * tag. A known tag returns true even when the view has the wrong type and is left untouched.
 * INSTANCE holds one shared instance.
 */
package app.theme;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import androidx.core.graphics.ColorUtils;
import skin.OnTextColorListener;
import skin.SkinColorHelper;
import skin.SkinConfig;
import util.EditTextUtils;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.ViewUtil;

public class TagViewThemer implements OnTextColorListener {
    public static final TagViewThemer INSTANCE = new TagViewThemer();

    @Override
    public boolean apply(SkinConfig theme, Object tag, View view) {
        if ("TAG_FLOATING_BUTTON".equals(tag)) {
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(theme.getThemeColor());
            }
        } else if ("TAG_RECYCLER_LOCATION".equals(tag)) {
            // LightingColorFilter multiplies the view's colors by the theme color and adds 0x01,
            // tinting the location view.
            if (view instanceof RecyclerLocationView) {
                ((RecyclerLocationView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 0x01));
            }
        } else if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = ((TabLayout) view);
                // Unselected tabs use the secondary text color and the selected tab the main text
                // color, unlike the lowercase "tabLayout" tag in ViewThemeApplier, which selects
                // with the theme color.
                tabLayout.setTabTextColors(theme.getSecondaryTextColor(), theme.getTextColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getThemeColor());
                // Child 0 is treated as the container of tab views, and each tab gets a selector
                // with the theme background color; the loop is skipped when that child is not a
                // ViewGroup.
                View childView = tabLayout.getChildAt(0);
                if (childView instanceof ViewGroup) {
                    ViewGroup tabs = ((ViewGroup) childView);
                    for (int j = 0; j < tabs.getChildCount(); j++) {
                        ViewUtil.setBackground(tabs.getChildAt(j), ColorUtil.createSelector(0, theme.getBackgroundColor()));
                    }
                }
            }
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            // Handled, but dividers are left unchanged.
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            // Dialog fields use the theme's own text color, while the plain edit text below takes
            // its color from SkinColorHelper by lightness alone.
            if (view instanceof EditText) {
                EditText editText = ((EditText) view);
                EditTextUtils.setColors(editText, theme.getTextColor(), theme.getThemeColor());
            }
        } else if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = ((EditText) view);
                editText.setTextColor(SkinColorHelper.getTextColorForTheme(theme.isLightTheme()));
                // The hint is the same text color at alpha 0x80, and the selection highlight is
                // the theme color at alpha 0x4D.
                editText.setHintTextColor(ColorUtils.setAlphaComponent(SkinColorHelper.getTextColorForTheme(theme.isLightTheme()), 0x80));
                editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 0x4D));
            }
        } else {
            // Only unmatched tags report false.
            return false;
        }
        return true;
    }
}
