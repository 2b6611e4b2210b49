package utils;

import android.os.SystemClock;

/**
 * Guards click handlers against repeated taps: only the first call in a short interval is let
 * through.
 */
public final class AvailabilityChecker {

    private static final long INTERVAL_MILLIS = 500;

    private static long lastTime = -INTERVAL_MILLIS;

    private AvailabilityChecker() {
    }

    /**
     * True when at least 500 ms have passed since the last call that returned true; that call's
     * time is then recorded. Within the interval it returns false and the tap should be ignored.
     */
    public static synchronized boolean isAvailable() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < INTERVAL_MILLIS) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
