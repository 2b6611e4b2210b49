package app.audio.util;

import app.audio.effect.AudioEffectManager;

/**
 * Flag toggles reverb, level sets treble gain, and flush disables the equalizer.
 */
public class OptionControl {
	public static void setOptionFlag(boolean enable) {
		AudioEffectManager.getInstance().setReverbEnabled(enable);
	}

	public static void setOptionLevel(float value) {
		AudioEffectManager.getInstance().setTrebleGain(value);
	}

	public static void flushOptions() {
		AudioEffectManager.getInstance().disableEqualizer();
	}
}
