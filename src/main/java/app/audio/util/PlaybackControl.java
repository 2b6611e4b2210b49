package app.audio.util;

import app.audio.effect.AudioEffectManager;

/**
 * Mode sets the loudness gain, locked toggles loudness, and pauseAll resets the virtualizer.
 */
public class PlaybackControl {
	public static void setPlaybackMode(int mode) {
		AudioEffectManager.getInstance().setLoudnessGain(mode);
	}

	public static void setPlaybackLocked(boolean locked) {
		AudioEffectManager.getInstance().setLoudnessEnabled(locked);
	}

	public static void pauseAll() {
		AudioEffectManager.getInstance().resetVirtualizer();
	}
}
