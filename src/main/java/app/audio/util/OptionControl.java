package app.audio.util;

import app.audio.effect.EffectEngine;

/**
 * Flag toggles reverb, level sets treble gain, and flush disables the equalizer.
 */
public class OptionControl {
	public static void setOptionFlag(boolean enable) {
		EffectEngine.getInstance().setReverbEnabled(enable);
	}

	public static void setOptionLevel(float value) {
		EffectEngine.getInstance().setTrebleGain(value);
	}

	public static void flushOptions() {
		EffectEngine.getInstance().disableEqualizer();
	}
}
