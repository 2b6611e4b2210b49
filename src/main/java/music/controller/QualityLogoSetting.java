/*
 * Holds a process-wide switch read once from "show_quality_logo" when the class loads. setEnabled
 * starts analysis only when enabling while the app is in the background, and it refreshes the
 * playlist on every call.
 */
package music.controller;

import app.database.MusicAnalyzer;

import app.util.MusicPreferences;

import common.ConfigUtils;

public class QualityLogoSetting {
    private static boolean enabled = MusicPreferences.getInstance().getBoolean("show_quality_logo", false);

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean b) {
        enabled = b;

        if (!ConfigUtils.isAppForeground() && b) {
            MusicAnalyzer.getInstance().analyze(false);
        }

        AudioController.getInstance().notifyPlaylistChanged();
    }
}
