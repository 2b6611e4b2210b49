package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

/**
 * Builds the colour drawables the skin code puts behind views: press/selection selectors,
 * ripples, rounded and stroked shapes, seek bar tracks and colour circles. Radii and stroke
 * widths are in pixels.
 */
public final class ColorUtil {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_DEFAULT = {};

    private ColorUtil() {
    }

    /**
     * A rectangle in normalColor that shows pressedColor laid over it while the view is pressed
     * or selected. With a transparent normalColor the pressed state is pressedColor itself.
     */
    public static Drawable createSelector(int normalColor, int pressedColor) {
        return createStateList(new ColorDrawable(normalColor),
                new ColorDrawable(ColorUtils.compositeColors(pressedColor, normalColor)));
    }

    /**
     * Like {@link #createSelector(int, int)}, but an oval, for icon buttons.
     */
    public static Drawable createIconSelector(int normalColor, int pressedColor) {
        return createStateList(createOval(normalColor),
                createOval(ColorUtils.compositeColors(pressedColor, normalColor)));
    }

    /**
     * A ripple in rippleColor, bounded to the view, over a normalColor background (none when
     * normalColor is transparent). Before Lollipop this falls back to
     * {@link #createSelector(int, int)}.
     */
    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return createSelector(normalColor, rippleColor);
        }
        Drawable content = Color.alpha(normalColor) == 0 ? null : new ColorDrawable(normalColor);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content,
                new ColorDrawable(Color.WHITE));
    }

    /**
     * A rounded rectangle filled with color that shows pressedColor laid over it while the view
     * is pressed or selected.
     */
    public static Drawable createRoundSelector(int color, int pressedColor, float radius) {
        return createStateList(createRoundRect(radius, 0, 0, color),
                createRoundRect(radius, 0, 0, ColorUtils.compositeColors(pressedColor, color)));
    }

    /**
     * A rounded rectangle with a stroke of strokeColor around a fillColor fill; pressedColor is
     * laid over the fill while the view is pressed or selected.
     */
    public static Drawable createStrokeRoundRect(float radius, int strokeWidth, int strokeColor,
                                                 int fillColor, int pressedColor) {
        return createStateList(createRoundRect(radius, strokeWidth, strokeColor, fillColor),
                createRoundRect(radius, strokeWidth, strokeColor,
                        ColorUtils.compositeColors(pressedColor, fillColor)));
    }

    /**
     * A rounded rectangle filled with color.
     */
    public static Drawable createRoundDrawable(float radius, int color) {
        return createRoundRect(radius, 0, 0, color);
    }

    /**
     * A rounded rectangle filled with fillColor and outlined with a strokeWidth stroke of
     * strokeColor (no stroke when strokeWidth is 0).
     */
    public static Drawable createRoundRect(float radius, int strokeWidth, int strokeColor,
                                           int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /**
     * A progress drawable for a ProgressBar or SeekBar: a rounded track in backgroundColor
     * (layer android.R.id.background) under a rounded bar in progressColor that is clipped to
     * the current progress (layer android.R.id.progress).
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor,
                                                  float radius) {
        Drawable background = createRoundRect(radius, 0, 0, backgroundColor);
        Drawable progress = new ClipDrawable(createRoundRect(radius, 0, 0, progressColor),
                Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, progress});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * A circle filled with color, inset by inset pixels on every side of the bounds it is
     * drawn in.
     */
    public static Drawable createCircle(int inset, int color) {
        return new InsetDrawable(createOval(color), inset);
    }

    private static GradientDrawable createOval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private static StateListDrawable createStateList(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_SELECTED, pressed);
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }
}
