package widget;

import app.util.MusicPreferences;

import music.controller.AudioController;
import playmode.PlayModeHelper;

import media.plus.music.musicplayer.R;

/**
 * The looks of the home-screen widgets. Each widget size has a slot (1 the 4x1, 2 the 4x2, 3 the
 * large 4x2) whose theme the skin button cycles: light, dark, and see-through.
 */
public final class ListUtils {
    private static final ListTheme[] THEMES = {
            new ListTheme(0xF2FFFFFF, 0xFF212121, 0xFF424242, R.drawable.widget_default_cover, 1f),
            new ListTheme(0xE6212121, 0xFFFFFFFF, 0xFFFFFFFF, R.drawable.widget_default_cover, 0.9f),
            new ListTheme(0x00000000, 0xFFFFFFFF, 0xFFFFFFFF, R.drawable.widget_default_cover, 0.6f),
    };

    private ListUtils() {
    }

    /**
     * The theme at index; every slot offers the same themes.
     */
    public static ListTheme getTheme(int slot, int index) {
        return THEMES[Math.abs(index) % THEMES.length];
    }

    /**
     * The theme index chosen for the slot, 0 until the skin button was used.
     */
    public static int getThemeIndex(int slot) {
        return MusicPreferences.getInstance().getInt("widget_theme_" + slot, 0);
    }

    /**
     * Moves the slot to the next theme, after the last back to the first.
     */
    public static void nextTheme(int slot) {
        MusicPreferences.getInstance().putInt("widget_theme_" + slot, (getThemeIndex(slot) + 1) % THEMES.length);
    }

    public static int getModeIcon() {
        return PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode());
    }

    /**
     * The pause icon while playing, the play icon otherwise.
     */
    public static int getPlayIcon() {
        return AudioController.getInstance().isPlaying() ? R.drawable.widget_pause : R.drawable.widget_play;
    }

    /**
     * The colours of one theme and the cover shown without artwork. coverAlpha dims real artwork
     * so text on it stays readable.
     */
    public static class ListTheme {
        public final int backgroundColor;
        public final int titleColor;
        public final int filterColor;
        public final int coverRes;
        public final float coverAlpha;

        ListTheme(int backgroundColor, int titleColor, int filterColor, int coverRes, float coverAlpha) {
            this.backgroundColor = backgroundColor;
            this.titleColor = titleColor;
            this.filterColor = filterColor;
            this.coverRes = coverRes;
            this.coverAlpha = coverAlpha;
        }
    }
}
