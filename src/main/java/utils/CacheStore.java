package utils;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory key/value store that hands objects between screens and across recreation without
 * putting them in a Bundle. Values live until taken or the process ends.
 */
public final class CacheStore {

    private static final Map<String, Object> VALUES = new HashMap<>();

    private CacheStore() {
    }

    /**
     * Stores value under key, replacing an earlier one.
     */
    public static void put(String key, Object value) {
        synchronized (VALUES) {
            VALUES.put(key, value);
        }
    }

    /**
     * The value under key, or null. With remove the entry is taken out, so a second get finds
     * nothing.
     */
    public static Object get(String key, boolean remove) {
        synchronized (VALUES) {
            return remove ? VALUES.remove(key) : VALUES.get(key);
        }
    }

    /**
     * Flags for a PendingIntent: FLAG_IMMUTABLE from Android 12, which requires a mutability
     * flag, otherwise 0.
     */
    public static int getPendingFlags() {
        return getPendingFlags(0);
    }

    /**
     * The given PendingIntent flags plus FLAG_IMMUTABLE from Android 12.
     */
    public static int getPendingFlags(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
