/*
 * Static front for the "appwall_gift" SharedPrefs store holding gift scheduling and per-gift
 * display state. Per-gift values live under keys made of a prefix plus the gift id, such as
 * "show_count_" + id; saveShowStates writes them with the version and restoreShowStates reads them
 * back into GiftConfig objects. The timing values interval, subInterval and lastTime are written
 * together by saveConfig. Every accessor goes through getPrefs, which creates the store lazily.
 */
package app.gift;

import prefs.SharedPrefs;

import gift.GiftConfig;
import gift.GiftVersion;

import java.util.HashMap;
import java.util.Map;

import wallcore.AppWallCore;

public class GiftPrefs {
    /**
     * Volatile so the double-checked creation in getPrefs publishes a fully built instance.
     */
    public static volatile SharedPrefs prefs;

    public static void restoreShowStates(Map<String, GiftConfig> configs) {
        for (Map.Entry<String, GiftConfig> entry : configs.entrySet()) {
            GiftConfig config = entry.getValue();
            // A missing key keeps the config's current value, so stored values override it only
            // where they exist.
            config.setStartIndex(getPrefs().getInt("start_index_" + entry.getKey(), config.getStartIndex()));
            config.setShowCount(getPrefs().getInt("show_count_" + entry.getKey(), config.getShowCount()));
            config.setLimit(getPrefs().getInt("show_limit_" + entry.getKey(), config.getLimit()));
        }
    }

    public static long getInterval() {
        // Default is 6 days: 1000*60*60*24 = 86,400,000 ms per day in int arithmetic, then times
        // 6L gives 518,400,000 ms as a long.
        return getPrefs().getLong("interval", 1000 * 60 * 60 * 24 * 6L);
    }

    public static long getLastTime() {
        return getPrefs().getLong("lastTime", 0);
    }

    public static boolean isMigrated() {
        // Reads true when the flag was never written.
        return getPrefs().getBoolean("migration", true);
    }

    public static SharedPrefs getPrefs() {
        // Double-checked locking: the outer check avoids the lock once created, the inner one
        // stops two threads that both saw null from building two stores.
        if (prefs == null) {
            synchronized (AppWallCore.class) {
                if (prefs == null) {
                    prefs = new SharedPrefs("appwall_gift");
                }
            }
        }
        return prefs;
    }

    public static int getShowCount(String id) {
        // Falls back to GiftConfig's default for this id when nothing is stored.
        return getPrefs().getInt("show_count_" + id, GiftConfig.showCountFor(id));
    }

    public static int getShowLimit(String id) {
        return getPrefs().getInt("show_limit_" + id, GiftConfig.limitFor(id));
    }

    public static int getStartIndex(String id) {
        return getPrefs().getInt("start_index_" + id, GiftConfig.startIndexFor(id));
    }

    public static long getSubInterval() {
        // Default is 10 hours: 1000*60*60*10 = 36,000,000 ms.
        return getPrefs().getLong("subInterval", 1000 * 60 * 60 * 10L);
    }

    public static String getVersion() {
        return getPrefs().getString("version", "0");
    }

    public static void saveShowStates(String version, Map<String, GiftConfig> configs) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, GiftConfig> entry : configs.entrySet()) {
            GiftConfig config = entry.getValue();
            map.put("start_index_" + entry.getKey(), config.getStartIndex());
            map.put("show_count_" + entry.getKey(), config.getShowCount());
            map.put("show_limit_" + entry.getKey(), config.getLimit());
        }
        // The version joins the counters in the same map, so one putAll stores them together.
        map.put("version", version);
        getPrefs().putAll(map);
    }

    public static void saveConfig(GiftVersion config) {
        Map<String, Object> map = new HashMap<>();
        map.put("interval", config.getInterval());
        map.put("subInterval", config.getSubInterval());
        // lastTime is stamped with the current clock rather than taken from the config.
        map.put("lastTime", System.currentTimeMillis());
        getPrefs().putAll(map);
    }
}
