/*
 * Treats a color as light only when red, green and blue are each at least 0xcc (204); alpha is
 * ignored.
 */
package app.util;

import android.graphics.Color;

public class ColorUtils {

    public static boolean isLightColor(int color) {
        return Color.red(color) >= 0xcc && Color.green(color) >= 0xcc && Color.blue(color) >= 0xcc;
    }
}
