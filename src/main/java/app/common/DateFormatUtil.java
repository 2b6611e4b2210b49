package app.common;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and display-text helpers.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern in the default locale and
     * time zone, e.g. "yyyy-MM-dd HH:mm".
     */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * The name to show: name itself, or fallback when name is null or empty.
     */
    public static String getDisplayName(String name, String fallback) {
        return TextUtils.isEmpty(name) ? fallback : name;
    }
}
