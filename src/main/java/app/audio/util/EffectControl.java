package app.audio.util;

import app.audio.effect.EffectEngine;

/**
 * All three calls act on the engine's bass boost, whatever their names say.
 */
public class EffectControl {
	public static void setEffectBalance(float value) {
		EffectEngine.getInstance().setBassBoostStrength(value);
	}

	public static void resetEffect() {
		EffectEngine.getInstance().disableBassBoost();
	}

	public static void setEffectFlag(boolean enable) {
		EffectEngine.getInstance().setBassBoostEnabled(enable);
	}
}
