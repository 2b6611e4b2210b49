package skin;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import util.ColorFilterUtil;

/**
 * Colours derived from a theme's lightness or from one of its colours, for icons and select boxes.
 */
public final class SkinColorHelper {

    private SkinColorHelper() {
    }

    /**
     * Main text colour: dark grey on light themes, white on dark ones.
     */
    public static int getTextColorForTheme(boolean light) {
        return light ? 0xFF333333 : 0xFFFFFFFF;
    }

    /**
     * Colour of an unselected check box or select icon.
     */
    public static int getUnselectedColor(boolean light) {
        return light ? 0xFFCCCCCC : 0xFFDEDEDE;
    }

    /**
     * The colour at 60% of its opacity, for items in their normal (unselected) state.
     */
    public static int getNormalColor(int color) {
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * 3 / 5);
    }

    /**
     * The colour at 30% of its opacity, for disabled items.
     */
    public static int getDisabledColor(int color) {
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * 3 / 10);
    }

    /**
     * Select box tint: grey when unselected, the theme colour when selected, the dim text colour
     * when disabled.
     */
    public static ColorStateList getSelectBoxStateList(SkinConfig skin) {
        return ColorFilterUtil.createColorStateList(getUnselectedColor(skin.isLightTheme()),
                skin.getThemeColor(), skin.getSecondaryTextColor());
    }
}
