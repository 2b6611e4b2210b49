/*
 * Runs a platform Virtualizer on the inherited session while the stored strength is positive. The
 * strength is kept in a field so each newly created virtualizer gets it in enableEffect.
 * setStrength stores the value, calls the inherited updateState, then applies it to any live
 * instance. When ConfigUtils.needsWorkaround() is true, a separate instance is created, toggled
 * and released before the one that is kept.
 */
package app.audio.effect;

import android.media.audiofx.Virtualizer;
import android.util.Log;

import common.AppLog;
import common.ConfigUtils;

public class VirtualizerEffect extends AudioEffect2 {

	/**
	 * Strength on Virtualizer's 0 to 1000 scale; it defaults to 0, so nothing runs until it is
	 * set.
	 */
	private short strength;

	private Virtualizer virtualizer;

	@Override
	protected void disableEffect() {
		try {
			virtualizer.setEnabled(false);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}
		try {
			virtualizer.release();
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}
		virtualizer = null;
	}

	@Override
	protected boolean shouldRun() {
		// A strength of zero or below stops the effect.
		return super.shouldRun() && strength > 0;
	}

	@Override
	protected boolean isEngaged() {
		return virtualizer != null;
	}

	@Override
	protected void enableEffect() {
		try {
			if (ConfigUtils.needsWorkaround()) {
				virtualizer = new Virtualizer(/* priority */1000, sessionId);
				virtualizer.setEnabled(true);
				virtualizer.setEnabled(false);
				virtualizer.release();
			}
			virtualizer = new Virtualizer(/* priority */1000, sessionId);
			virtualizer.setEnabled(true);
			virtualizer.setStrength(strength);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);

			disableEffect();
		}
	}

	public void setStrength(float value) {
		// 0.5 gives 500; 1.0 gives 1000, the top of the Virtualizer range. The result is narrowed
		// to short.
		strength = (short) (value * 1000);

		if (AppLog.debug)
			Log.e("AudioEffect", VirtualizerEffect.class.getSimpleName() + " setValue1 :" + strength);

		// The state update happens before the live update, so the strength goes to whichever
		// virtualizer exists afterwards.
		updateState();

		if (virtualizer != null) {
			try {
				if (AppLog.debug)
					Log.e("AudioEffect", VirtualizerEffect.class.getSimpleName() + " setValue2 :" + strength);

				virtualizer.setStrength(strength);
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}
	}
}
