package app.audio.util;

import app.audio.effect.AudioEffectManager;

/**
 * All three act on the virtualizer.
 */
public class OptionControl {
	public static void setVirtualizerEnabled(boolean enable) {
		AudioEffectManager.getInstance().setReverbEnabled(enable);
	}

	public static void setVirtualizerStrength(float value) {
		AudioEffectManager.getInstance().setTrebleGain(value);
	}

	public static void reopenVirtualizer() {
		AudioEffectManager.getInstance().disableEqualizer();
	}
}
