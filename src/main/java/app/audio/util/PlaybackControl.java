package app.audio.util;

import app.audio.effect.EffectEngine;

/**
 * Mode sets the loudness gain, locked toggles loudness, and pauseAll resets the virtualizer.
 */
public class PlaybackControl {
	public static void setPlaybackMode(int mode) {
		EffectEngine.getInstance().setLoudnessGain(mode);
	}

	public static void setPlaybackLocked(boolean locked) {
		EffectEngine.getInstance().setLoudnessEnabled(locked);
	}

	public static void pauseAll() {
		EffectEngine.getInstance().resetVirtualizer();
	}
}
