package app.audio.util;

import app.audio.effect.AudioEffectManager;

/**
 * All three calls act on the engine's bass boost, whatever their names say.
 */
public class EffectControl {
	public static void setEffectBalance(float value) {
		AudioEffectManager.getInstance().setBassBoostStrength(value);
	}

	public static void resetEffect() {
		AudioEffectManager.getInstance().disableBassBoost();
	}

	public static void setEffectFlag(boolean enable) {
		AudioEffectManager.getInstance().setBassBoostEnabled(enable);
	}
}
