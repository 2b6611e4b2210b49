/*
 * Static pass-throughs to the app.audio.effect AudioEffectManager instance's loudness enhancer,
 * plus a support flag.
 */
package app.audio.util;

import app.audio.effect.AudioEffectManager;
import app.audio.effect.LoudnessEffect;

public class ModeControl {
	/**
	 * Read once from LoudnessEffect.SUPPORTED when this class initializes, and final afterwards.
	 */
	public static final boolean loudnessEnhancerSupported = LoudnessEffect.SUPPORTED;

	/**
	 * All three act on the loudness enhancer (the volume boost).
	 */
	public static void setLoudnessEnhancerEnabled(boolean enable) {
		AudioEffectManager.getInstance().setLoudnessEnhancerEnabled(enable);
	}

	public static void setLoudnessEnhancerGain(float value) {
		AudioEffectManager.getInstance().setLoudnessEnhancerGain(value);
	}

	public static void reopenLoudnessEnhancer() {
		AudioEffectManager.getInstance().reopenLoudnessEnhancer();
	}
}
