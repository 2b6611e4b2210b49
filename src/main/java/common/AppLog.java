package common;

import android.util.Log;

/**
 * The app's log switches and error log. Release builds keep the switches off; errors are
 * always logged.
 */
public final class AppLog {

    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean enabled = false;

    private AppLog() {
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, Throwable e) {
        error(tag, e);
    }

    public static void logException(String tag, Throwable e) {
        error(tag, e);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
