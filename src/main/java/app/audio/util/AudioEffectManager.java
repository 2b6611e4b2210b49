package app.audio.util;

import android.util.Log;


import equalizer.EffectGroup;
import equalizer.EffectGroupChangeEvent;

import music.controller.AudioController;

import common.AppLog;
import debug.DebugLog;

/**
 * Lazily created singleton. The constructor loads effects and reapplies stored settings with
 * persist false, so nothing is written back.
 */
public class AudioEffectManager {
	private static volatile AudioEffectManager instance;
	private final EffectManager effectManager;
	private EffectGroup audioEffect;

	private AudioEffectManager() {
		effectManager = new EffectManager();
		effectManager.loadEffect(null);
		// Built from the stored session id and suspended flag.
		audioEffect = EffectGroup.create(EffectPreferences.getSessionId(), EffectPreferences.isSuspended());
		audioEffect.attach(effectManager);
		// setPreampLevel stores through setVirtualizerLevel, and setVisualizerEnabled stores
		// through setReverbActive, so each pair reads back what it saved.
		setPreampLevel(getVirtualizerLevel(), false);
		// With persist false this does nothing.
		setLoudnessEnabled(isLoudnessEnabled(), false);
		setVisualizerEnabled(isReverbActive(), false);
	}

	public static AudioEffectManager getInstance() {
		if (instance == null) {
			synchronized (AudioEffectManager.class) {
				if (instance == null) instance = new AudioEffectManager();
			}
		}
		return instance;
	}

	/**
	 * Replaced only when not equal. The old group is reset before the new one is attached and
	 * announced.
	 */
	private void switchAudioEffect(EffectGroup effect) {
		if (!audioEffect.equals(effect)) {
			audioEffect.reset();
			audioEffect = effect;
			effect.attach(effectManager);
			AudioController.getInstance().dispatchEvent(new EffectGroupChangeEvent(effect));
		}
	}

	/**
	 * Stores the value, then 200 ms later sends the stored bass boost and loudness levels.
	 * setSpatialLevel and setLoudnessEnabled post under the same key.
	 */
	public void setVirtualizerLevel(float value) {
		EffectPreferences.setBassBoostLevel(value);
		DebugLog.postDelayed("reopenAudioEffect", new Runnable() {
			@Override
			public void run() {
				AudioController.getInstance().setEqualizerGain(getBassBoostLevel(), getLoudnessLevel());
			}
		}, 200);
	}

	public void setPreampLevel(float value, boolean persist) {
		ModeControl.setModeLevel(value);
		if (persist) EffectPreferences.setVirtualizerLevel(value);
	}

	/**
	 * With persist, a non-custom group is left first, so the change applies to the custom one. The
	 * same pattern follows in the other persisting setters.
	 */
	public void setReverbPreset(int preset, boolean persist) {
		if (persist) disableEffectIfActive();
		PlaybackControl.setPlaybackMode(preset);
		if (persist) EffectPreferences.setReverbPreset(preset);
	}

	public void setSpatialLevel(float value) {
		EffectPreferences.setLoudnessLevel(value);
		DebugLog.postDelayed("reopenAudioEffect", new Runnable() {
			@Override
			public void run() {
				AudioController.getInstance().setEqualizerGain(getBassBoostLevel(), getLoudnessLevel());
			}
		}, 200);
	}

	/**
	 * Without persist this does nothing.
	 */
	public void setLoudnessEnabled(boolean enable, boolean persist) {
		if (persist) {
			EffectPreferences.setLoudnessEnabled(enable);
			float originValue = 1;
			float sessorValue = 1;
			// Disabling sends 1 and 1. Enabling sends the stored levels.
			if (enable) {
				originValue = getBassBoostLevel();
				sessorValue = getLoudnessLevel();
			}
			final float finalOrigin = originValue;
			final float finalSessor = sessorValue;
			DebugLog.postDelayed("reopenAudioEffect", new Runnable() {
				@Override
				public void run() {
					AudioController.getInstance().setEqualizerGain(finalOrigin, finalSessor);
				}
			}, 200);
		}
	}

	public void setBassBoostEnabled(boolean enable, boolean persist) {
		if (persist) disableEffectIfActive();
		OptionControl.setOptionFlag(enable);
		if (persist) EffectPreferences.setSpatialEnabled(enable);
	}

	public void setBassBoostStrength(float value, boolean persist) {
		if (persist) disableEffectIfActive();
		OptionControl.setOptionLevel(value);
		if (persist) EffectPreferences.setSpatialLevel(value);
	}

	public void setVisualizerEnabled(boolean status, boolean persist) {
		ModeControl.setModeEnabled(status);
		if (persist) EffectPreferences.setReverbActive(status);
	}

	public boolean isEffectEnabled() {
		return audioEffect.isCustom() && EffectPreferences.isAudioEffectEnabled();
	}

	/**
	 * A pending value of 0 or more is used once. It is reset to -1, divided by 1000 and stored, so
	 * 500 becomes 0.5. getSpatialLevel works the same way.
	 */
	public float getPendingLevel() {
		float scale = EffectPreferences.getPendingBalance();
		if (scale >= 0) {
			EffectPreferences.setPendingBalance(-1);
			float level = scale / 1000f;
			EffectPreferences.setBalance(level);
			return level;
		}
		return EffectPreferences.getBalance();
	}

	public boolean isAvailable() {return !isSuspended() && EffectPreferences.isSoundEffectEnabled();}

	public EffectGroup getAudioEffect() {return this.audioEffect;}

	public int getSessionId() {return EffectPreferences.getSessionId();}

	public EffectManager getEffectManager() {return this.effectManager;}

	public float getBassBoostLevel() {return EffectPreferences.getBassBoostLevel();}

	public float getVirtualizerLevel() {return EffectPreferences.getVirtualizerLevel();}

	public int getReverbPreset() {return EffectPreferences.getReverbPreset();}

	public float getLoudnessLevel() {return EffectPreferences.getLoudnessLevel();}

	public boolean isLoudnessEnabled() {return EffectPreferences.isLoudnessEnabled();}

	public boolean isSpatialEnabled() {
		return !isSuspended() && EffectPreferences.isSpatialEnabled();
	}

	public float getSpatialLevel() {
		float spatialScale = EffectPreferences.getPendingSpatialLevel();
		if (spatialScale >= 0) {
			EffectPreferences.setPendingSpatialLevel(-1);
			float spatialLevel = spatialScale / 1000f;
			EffectPreferences.setSpatialLevel(spatialLevel);
			return spatialLevel;
		}
		return EffectPreferences.getSpatialLevel();
	}

	public boolean isReverbActive() {return EffectPreferences.isReverbActive();}

	public boolean isSuspended() {return EffectPreferences.isSuspended();}

	public void startAudio() {this.audioEffect.onEnter();}

	public void stopAudio() {this.audioEffect.onExit();}

	/**
	 * Acts only for a non-custom group. Switches to a group for the stored session with suspended
	 * false, and stores that flag.
	 */
	public void disableEffectIfActive() {
		if (!audioEffect.isCustom()) applyEffectSession(false, true);
	}

	public void setAudioEffectEnabled(boolean enable, boolean updatePeristent) {
		if (AppLog.DEBUG) Log.e(AudioEffectManager.class.getName(), "setAudioEffectEnabled:" + enable);
		if (updatePeristent) disableEffectIfActive();
		BandFormat.setBandEnabled(enable);
		// Loudness is always enabled and the virtualizer disabled, whatever enable is.
		PlaybackControl.setPlaybackLocked(true);
		ModeControl.resetMode();
		if (updatePeristent) {
			EffectPreferences.setAudioEffectEnabled(enable);
			effectManager.notifyEffectChanged(false, false, false, true);
		}
	}

	/**
	 * The same value is also used as the visualizer session id.
	 */
	public void setAudioMode(int mode) {
		app.audio.effect.AudioEffectManager.getInstance().setReverbPreset(mode);
		VisualizerHelper.setSessionId(mode);
	}

	public void setBalance(float balance, boolean updatePersistent) {
		if (updatePersistent) disableEffectIfActive();
		EffectControl.setEffectBalance(balance);
		if (updatePersistent) EffectPreferences.setBalance(balance);
	}

	public void setSoundEffectEnabled(boolean enable, boolean updatePersistent) {
		if (updatePersistent) disableEffectIfActive();
		EffectControl.setEffectFlag(enable);
		if (updatePersistent) EffectPreferences.setSoundEffectEnabled(enable);
	}

	/**
	 * enableLoudness becomes both the group's suspended flag and the stored suspended flag.
	 */
	public void applyEffectSession(boolean enableLoudness, boolean updatePeristent) {
		switchAudioEffect(EffectGroup.create(getSessionId(), enableLoudness));
		if (updatePeristent) EffectPreferences.setSuspended(enableLoudness);
	}

	/**
	 * Always creates a suspended group. With persist, it stores the session id and sets suspended.
	 */
	public void setSessionEffect(int sessionId, boolean updatePeristent) {
		switchAudioEffect(EffectGroup.create(sessionId, true));
		if (updatePeristent) {
			EffectPreferences.setSessionId(sessionId);
			if (!isSuspended()) EffectPreferences.setSuspended(true);
		}
	}
}
