package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Builds the state-dependent colours and drawables used to tint icons and text (normal,
 * selected, disabled), and holds the view state sets they are keyed on.
 */
public final class ColorFilterUtil {

    /** Matches any state; the last, catch-all entry of a state list. */
    public static final int[] STATE_DEFAULT = {};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private ColorFilterUtil() {
    }

    /**
     * selectedColor while the view is selected, normalColor otherwise.
     */
    public static ColorStateList createSelectedColorList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_DEFAULT},
                new int[]{selectedColor, normalColor});
    }

    /**
     * disabledColor while the view is disabled, else selectedColor while it is selected, else
     * normalColor.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor,
                                                      int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_DEFAULT},
                new int[]{disabledColor, selectedColor, normalColor});
    }

    /**
     * disabledColor while the view is disabled, normalColor otherwise.
     */
    public static ColorStateList tintStateListFixed(int normalColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_DEFAULT},
                new int[]{disabledColor, normalColor});
    }

    /**
     * A drawable that shows the second of the two drawable resources while the view is
     * selected and the first otherwise. Vector resources are loaded through AppCompat.
     */
    public static Drawable createSelectedDrawable(Context context, int[] resIds) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_SELECTED, AppCompatResources.getDrawable(context, resIds[1]));
        drawable.addState(STATE_DEFAULT, AppCompatResources.getDrawable(context, resIds[0]));
        return drawable;
    }

    /**
     * A drawable showing selected while the view is pressed or selected, normal otherwise.
     */
    public static Drawable createSelector(Drawable normal, Drawable selected) {
        return createSelector(normal, selected, null);
    }

    /**
     * A drawable showing disabled (when given) while the view is disabled, else selected while
     * it is pressed or selected, else normal.
     */
    public static Drawable createSelector(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        drawable.addState(STATE_PRESSED, selected);
        drawable.addState(STATE_SELECTED, selected);
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }
}
