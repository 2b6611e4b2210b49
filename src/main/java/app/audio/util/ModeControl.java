package app.audio.util;

import app.audio.effect.AudioEffectManager;
import app.audio.effect.LoudnessEffect;

public class ModeControl {
	/**
	 * Fixed when the class loads.
	 */
	public static final boolean enabled = LoudnessEffect.SUPPORTED;

	/**
	 * Enable acts on the equalizer. Level and reset act on the virtualizer.
	 */
	public static void setModeEnabled(boolean enable) {
		AudioEffectManager.getInstance().setEqualizerEnabled(enable);
	}

	public static void setModeLevel(float value) {
		AudioEffectManager.getInstance().setVirtualizerStrength(value);
	}

	public static void resetMode() {
		AudioEffectManager.getInstance().disableVirtualizer();
	}
}
