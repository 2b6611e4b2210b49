/*
 * Static helpers over the engine's equalizer: band queries and level setting pass straight
 * through, and two functions convert between fractions from 0 to 1 and band levels from -1500 to
 * 1500.
 */
package app.audio.util;

import app.audio.effect.AudioEffectManager;

public class BandFormat {
	public static int getBandCount() {
		return AudioEffectManager.getInstance().getBandCount();
	}

	public static int getEqualizerType() {
		return AudioEffectManager.getInstance().getEqualizerType();
	}

	public static String formatFrequency(int index) {
		int value = AudioEffectManager.getInstance().getBandFrequency(index);
		// Below 1000 the plain number; otherwise thousands with one truncated decimal, so 3600
		// gives 3.6k, 14000 gives 14k and 1050 gives 1k.
		if (value < 1000) return String.valueOf(value);
		int fraction = value % 1000 / 100;
		return fraction == 0 ? value / 1000 + "k" : value / 1000 + "." + fraction + "k";
	}

	public static float toFraction(int value) {
		int maxValue = 1500;
		// Maps -1500 to 0, 0 to 0.5 and 1500 to 1; toBandLevel inverts it, so 0.75 gives 750, and
		// neither clamps.
		return (maxValue + value) / 2f / maxValue;
	}

	public static int toBandLevel(float value) {
		int maxValue = 1500;
		return (int) (maxValue * (value * 2 - 1));
	}

	public static void setEqualizerEnabled(boolean enable) {
		AudioEffectManager.getInstance().setEqualizerEnabled(enable);
	}

	public static void setBandLevels(int[] levels) {
		AudioEffectManager.getInstance().setBandLevels(levels);
	}

	public static void setBandLevel(int index, int value) {
		AudioEffectManager.getInstance().setBandLevel(index, value);
	}

	public static void reopenEqualizer() {
		AudioEffectManager.getInstance().reopenEqualizer();
	}
}
