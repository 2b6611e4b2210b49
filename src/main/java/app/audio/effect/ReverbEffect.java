/*
 * Runs a platform PresetReverb on the inherited session while the stored preset isn't PRESET_NONE.
 * The preset is applied each time a reverb is created and again on every setPreset while one
 * exists. When ConfigUtils.needsWorkaround() is true, enableEffect first creates, toggles and
 * releases a separate instance before creating the one it keeps.
 */
package app.audio.effect;

import android.media.audiofx.PresetReverb;
import android.util.Log;

import common.AppLog;
import common.ConfigUtils;

public class ReverbEffect extends AudioEffect2 {

	/**
	 * Defaults to 0, which equals PRESET_NONE, so shouldRun stays false until a preset is set.
	 */
	private short preset;

	private PresetReverb reverb;

	@Override
	protected void disableEffect() {
		try {
			reverb.setEnabled(false);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}
		try {
			reverb.release();
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);
		}
		reverb = null;
	}

	@Override
	protected boolean shouldRun() {
		return super.shouldRun() && preset != PresetReverb.PRESET_NONE;
	}

	@Override
	protected boolean isEngaged() {
		return reverb != null;
	}

	@Override
	protected void enableEffect() {
		try {
			if (ConfigUtils.needsWorkaround()) {
				reverb = new PresetReverb(/* priority */1000, sessionId);
				reverb.setEnabled(true);
				reverb.setEnabled(false);
				reverb.release();
			}
			reverb = new PresetReverb(/* priority */1000, sessionId);
			reverb.setEnabled(true);
			reverb.setPreset(preset);
		} catch (Exception e) {
			AppLog.logError("AudioEffect", e);

			disableEffect();
		}
	}

	public void setPreset(int value) {
		// The int is narrowed to short to match PresetReverb.setPreset.
		this.preset = (short) value;

		if (AppLog.debug)
			Log.e("AudioEffect", ReverbEffect.class.getSimpleName() + " setValue :" + this.preset);

		// The state update happens before the live update, so the preset goes to whichever reverb
		// exists afterwards.
		updateState();

		if (reverb != null) {
			try {
				reverb.setPreset(this.preset);
			} catch (Exception e) {
				AppLog.logError("AudioEffect", e);
			}
		}
	}
}
