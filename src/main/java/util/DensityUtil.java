package util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Converts dp and sp sizes to pixels for the display of a context, and places text by its
 * vertical centre.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dp to whole pixels, rounded to the nearest pixel; e.g. 8dp at density 2.75 gives 22px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * sp to whole pixels, rounded to the nearest pixel; follows the user's font scale.
     */
    public static int spToPx(Context context, float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
        return (int) (px + 0.5f);
    }

    /**
     * The baseline y at which the paint's text is vertically centred on centerY.
     */
    public static float getBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }
}
