/*
 * Static pass-throughs to the app.audio.effect AudioEffectManager instance's reverb; each method
 * forwards its argument in one call.
 */
package app.audio.util;

import app.audio.effect.AudioEffectManager;

/**
 * All three act on the preset reverb.
 */
public class PlaybackControl {
	public static void setReverbPreset(int preset) {
		AudioEffectManager.getInstance().setReverbPreset(preset);
	}

	public static void setReverbEnabled(boolean enable) {
		AudioEffectManager.getInstance().setReverbEnabled(enable);
	}

	public static void reopenReverb() {
		AudioEffectManager.getInstance().reopenReverb();
	}
}
