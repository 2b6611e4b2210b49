package app.common;

import java.util.Locale;

/**
 * Null-safe string and equality helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null or zero length.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Null-safe equals: two nulls are equal, null never equals a non-null value.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Length of the text, 0 for null.
     */
    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Lower-cases a name so it reads as part of a sentence, e.g. "Favorites" after "Clear"
     * becomes "Clear favorites". Null gives "".
     */
    public static String format(String name) {
        return name == null ? "" : name.toLowerCase(Locale.getDefault());
    }

    /**
     * Parses a decimal integer, ignoring surrounding blanks. Null, blank or malformed text
     * gives defaultValue.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
