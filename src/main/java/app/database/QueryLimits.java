package app.database;

import android.content.Context;

import app.util.MusicPreferences;
import music.controller.AudioController;

/**
 * The track limit of the recently added, recently played and most played sets. The limit is
 * chosen by index: 0 to 6 are the fixed limits below, 7 a custom one the user typed.
 */
public final class QueryLimits {

    /**
     * Sent through AudioController when the limit changes.
     */
    public static class LimitEvent {
    }

    private static final int[] LIMITS = {10, 25, 50, 75, 100, 200, 500};
    private static final int CUSTOM_INDEX = 7;
    private static final int DEFAULT_INDEX = 4;
    private static final String KEY_INDEX = "playlist_limit_index";
    private static final String KEY_CUSTOM = "playlist_limit_custom";

    private QueryLimits() {
    }

    public static int getLimitIndex() {
        int index = MusicPreferences.getInstance().getInt(KEY_INDEX, DEFAULT_INDEX);
        return index >= 0 && index <= CUSTOM_INDEX ? index : DEFAULT_INDEX;
    }

    /**
     * The custom limit last typed, or -1 when none was.
     */
    public static int getCustomLimit() {
        return MusicPreferences.getInstance().getInt(KEY_CUSTOM, -1);
    }

    /**
     * The number of songs the three sets hold at most.
     */
    public static int getLimit() {
        int index = getLimitIndex();
        if (index == CUSTOM_INDEX) {
            int custom = getCustomLimit();
            return custom > 0 ? custom : LIMITS[DEFAULT_INDEX];
        }
        return LIMITS[index];
    }

    /**
     * Chooses a limit by index; customLimit is kept when positive. Listeners get a LimitEvent and
     * the lists reload.
     */
    public static void setLimit(int index, int customLimit) {
        MusicPreferences.getInstance().putInt(KEY_INDEX, index);
        if (customLimit > 0) {
            MusicPreferences.getInstance().putInt(KEY_CUSTOM, customLimit);
        }
        AudioController.getInstance().dispatchEvent(new LimitEvent());
        AudioController.getInstance().notifyPlaylistChanged();
    }

    /**
     * The limit as the settings row shows it.
     */
    public static String getLimitTip(Context context) {
        return String.valueOf(getLimit());
    }
}
