package tools;

import android.os.Build;

/**
 * Tells which vendor system the device runs.
 */
public final class RomUtils {

    private RomUtils() {
    }

    /**
     * True on Xiaomi's MIUI, whose own battery manager can stop background playback.
     */
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
