package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Context-level helpers: the reading direction of the current locale, colour and dimension
 * resources, and starting activities from any context.
 */
public final class LayoutDirectionUtil {

    private LayoutDirectionUtil() {
    }

    /**
     * True when the context's configuration lays views out right to left (Arabic, Hebrew...).
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A dimension resource in whole pixels, rounded as layouts round it.
     */
    public static int getDimen(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * A copy of the intent (action, data, type, categories, flags and extras) that can be sent
     * on to another component; a null intent gives an empty one.
     */
    public static Intent createLayoutIntent(Intent source) {
        return source == null ? new Intent() : new Intent(source);
    }

    /**
     * Starts the activity; from a context that is not an activity it goes in a new task, as
     * Android requires there.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
