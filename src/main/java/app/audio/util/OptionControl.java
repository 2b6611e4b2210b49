/*
 * Static pass-throughs to the app.audio.effect AudioEffectManager instance's virtualizer; each
 * method makes exactly one call.
 */
package app.audio.util;

import app.audio.effect.AudioEffectManager;

/**
 * All three act on the virtualizer.
 */
public class OptionControl {
	public static void setVirtualizerEnabled(boolean enable) {
		AudioEffectManager.getInstance().setVirtualizerEnabled(enable);
	}

	public static void setVirtualizerStrength(float value) {
		AudioEffectManager.getInstance().setVirtualizerStrength(value);
	}

	public static void reopenVirtualizer() {
		AudioEffectManager.getInstance().reopenVirtualizer();
	}
}
