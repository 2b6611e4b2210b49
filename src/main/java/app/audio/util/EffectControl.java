/*
 * Static pass-throughs that let callers reach the app.audio.effect AudioEffectManager instance's
 * bass boost without holding it; each method forwards in one call.
 */
package app.audio.util;

import app.audio.effect.AudioEffectManager;

/**
 * All three calls act on the engine's bass boost.
 */
public class EffectControl {
	public static void setBassBoostStrength(float value) {
		AudioEffectManager.getInstance().setBassBoostStrength(value);
	}

	public static void reopenBassBoost() {
		AudioEffectManager.getInstance().reopenBassBoost();
	}

	public static void setBassBoostEnabled(boolean enable) {
		AudioEffectManager.getInstance().setBassBoostEnabled(enable);
	}
}
