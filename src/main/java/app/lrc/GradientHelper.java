/*
 * Provides two color helpers. One samples a color at a fraction along evenly spaced color stops by
 * blending the two nearest stops channel by channel. The other builds a left-to-right rounded
 * gradient drawable, reversing the stops in right-to-left layouts.
 */
package app.lrc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import util.LayoutDirectionUtil;

public class GradientHelper {

    public static int interpolateColor(int[] colors, float progress) {
        final int lastIndex = colors.length - 1;
        // With three stops, lastIndex is 2 and step is 0.5. Progress 0.75 gives segment 1 and
        // factor (0.75 - 0.5) / 0.5 = 0.5, halfway between stops 1 and 2.
        final float step = 1f / lastIndex;
        final int segment = (int) (progress / step);
        if (segment < 0) {
            return colors[0];
        } else if (segment >= lastIndex) {
            return colors[lastIndex];
        }
        final float factor = (progress - segment * step) / step;
        final int startColor = colors[segment];
        final int endColor = colors[segment + 1];
        // Color.rgb gives a fully opaque result, so any alpha in the stops is dropped.
        return Color.rgb(
                interpolate(Color.red(startColor), Color.red(endColor), factor),
                interpolate(Color.green(startColor), Color.green(endColor), factor),
                interpolate(Color.blue(startColor), Color.blue(endColor), factor)
        );
    }

    private static int interpolate(int start, int end, float factor) {
        // The cast truncates toward zero, so a blend never quite reaches the upper channel value
        // until factor is 1.
        return (int) (start + (end - start) * factor);
    }

    public static Drawable createGradientDrawable(Context context, int[] colors) {
        // Reverse the gradient for right-to-left layouts
        if (LayoutDirectionUtil.isRtl(context)) {
            // The reversed stops go into a new array, so the caller's array is left in its
            // original order.
            int[] newColors = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                newColors[i] = colors[colors.length - 1 - i];
            }
            colors = newColors;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(colors);
        // The corner radius is a raw pixel value and is not scaled by screen density.
        drawable.setCornerRadius(16f);
        return drawable;
    }

}
