package app.audio.util;

import app.audio.effect.AudioEffectManager;

/**
 * All three act on the preset reverb.
 */
public class PlaybackControl {
	public static void setReverbPreset(int mode) {
		AudioEffectManager.getInstance().setReverbPreset(mode);
	}

	public static void setReverbEnabled(boolean locked) {
		AudioEffectManager.getInstance().setReverbEnabled(locked);
	}

	public static void reopenReverb() {
		AudioEffectManager.getInstance().reopenReverb();
	}
}
