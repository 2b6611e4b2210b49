/*
 * Runs a platform LoudnessEnhancer on the inherited session when the device reports support for
 * that effect type. The target gain is kept in a field so each newly created enhancer receives it
 * in enableEffect. setGain stores the gain, calls the inherited updateState, then pushes the gain
 * to any enhancer that exists.
 */
package app.audio.effect;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.util.Log;

import app.audio.util.EffectSupport;
import common.AppLog;

public class LoudnessEffect extends AudioEffect2 {

	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static final boolean SUPPORTED = EffectSupport.isSupported(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);

	/**
	 * Target gain in millibels, the unit LoudnessEnhancer.setTargetGain takes.
	 */
	private short targetGain;

	private LoudnessEnhancer enhancer;

	@Override
	protected void disableEffect() {
		try {
			enhancer.setEnabled(false);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}
		try {
			enhancer.release();
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}
		enhancer = null;
	}

	@Override
	protected boolean shouldRun() {
		return super.shouldRun() && LoudnessEffect.SUPPORTED;
	}

	@Override
	protected boolean isEngaged() {
		return enhancer != null;
	}

	@Override
	protected void enableEffect() {
		try {
			// the enhancer is created, released and created again before use
			enhancer = new LoudnessEnhancer(sessionId);
			enhancer.setEnabled(true);
			enhancer.setEnabled(false);
			enhancer.release();
			enhancer = new LoudnessEnhancer(sessionId);
			enhancer.setEnabled(true);
			// The stored gain goes to the second instance, the one that is kept.
			enhancer.setTargetGain(targetGain);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);

			disableEffect();
		}
	}

	public void setGain(float value) {
		// 0.25 gives 2500 mB, which is 25 dB; the result is narrowed to short.
		targetGain = (short) (value * 10000);

		if (AppLog.debug)
			Log.e("AudioEffect", LoudnessEffect.class.getSimpleName() + " setValue1 :" + targetGain);

		// updateState runs before the live update, so the gain goes to whichever enhancer exists
		// afterwards.
		updateState();

		if (enhancer != null) {
			try {
				if (AppLog.debug)
					Log.e("AudioEffect", LoudnessEffect.class.getSimpleName() + " setValue2 :" + targetGain);

				enhancer.setTargetGain(targetGain);
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}
	}
}
