package app.lyric;

/**
 * Lyric file helpers: the number parsing that the LRC parser and the lyric path markers use.
 */
public class LyricWriter {

    /**
     * The value of a decimal digit, or -1 for any other character.
     */
    public static int toDigit(char c) {
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /**
     * Parses a non-empty run of decimal digits; -1 for anything else.
     */
    public static int parseNumber(String s) {
        long value = parseTime(s, 0);
        return value > Integer.MAX_VALUE ? -1 : (int) value;
    }

    /**
     * Parses the decimal digits of s from index start to its end; -1 when there are none or
     * another character is among them.
     */
    public static long parseTime(String s, int start) {
        if (s == null || start >= s.length()) {
            return -1;
        }
        long value = 0;
        for (int i = start; i < s.length(); i++) {
            int digit = toDigit(s.charAt(i));
            if (digit < 0 || value > (Long.MAX_VALUE - digit) / 10) {
                return -1;
            }
            value = value * 10 + digit;
        }
        return value;
    }
}
