package app.audio.util;

import app.audio.effect.AudioEffectManager;
import app.audio.effect.LoudnessEffect;

public class ModeControl {
	/**
	 * Fixed when the class loads.
	 */
	public static final boolean enabled = LoudnessEffect.SUPPORTED;

	/**
	 * All three act on the loudness enhancer (the volume boost).
	 */
	public static void setLoudnessEnhancerEnabled(boolean enable) {
		AudioEffectManager.getInstance().setEqualizerEnabled(enable);
	}

	public static void setLoudnessEnhancerGain(float value) {
		AudioEffectManager.getInstance().setVirtualizerStrength(value);
	}

	public static void reopenLoudnessEnhancer() {
		AudioEffectManager.getInstance().disableVirtualizer();
	}
}
