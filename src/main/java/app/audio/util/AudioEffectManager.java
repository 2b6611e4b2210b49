/*
 * Keeps the app-level audio effect state: a lazily built singleton owns one EffectManager for
 * saved presets and the current EffectGroup. It routes each setting to the engine through the
 * static BandFormat, ModeControl, OptionControl, PlaybackControl and EffectControl helpers, and to
 * EffectPreferences when the persist flag is true; getters read preferences back. Persisting
 * reverb, virtualizer, bass boost and equalizer-enable setters first call disableEffectIfActive,
 * which can replace the group through switchAudioEffect.
 */
package app.audio.util;

import android.util.Log;


import equalizer.EffectGroup;
import equalizer.EffectGroupChangeEvent;

import music.controller.AudioController;

import common.AppLog;
import debug.DebugLog;

public class AudioEffectManager {
	/**
	 * Volatile so the unsynchronized first check in getInstance cannot see a partly built
	 * instance.
	 */
	private static volatile AudioEffectManager instance;
	private final EffectManager effectManager;
	private EffectGroup audioEffect;

	private AudioEffectManager() {
		effectManager = new EffectManager();
		// With a null callback the load ends by posting a list-changed event once the saved
		// effects arrive.
		effectManager.loadEffect(null);
		// Built from the stored group index and suspended flag.
		audioEffect = EffectGroup.create(EffectPreferences.getGroupIndex(), EffectPreferences.isSuspended());
		audioEffect.attach(effectManager);
		// Reapplies the stored volume boost settings to the engine; persist false keeps these
		// calls from writing the same values back.
		setVolumeBoostLevel(getVolumeBoostLevel(), false);
		setBalanceEnabled(isBalanceEnabled(), false);
		setVolumeBoostEnabled(isVolumeBoostEnabled(), false);
	}

	public static AudioEffectManager getInstance() {
		if (instance == null) {
			synchronized (AudioEffectManager.class) {
				if (instance == null) instance = new AudioEffectManager();
			}
		}
		return instance;
	}

	private void switchAudioEffect(EffectGroup effect) {
		// Uses equals, so an equal group leaves the current one attached and dispatches no event.
		if (!audioEffect.equals(effect)) {
			// The outgoing group is reset before the new one attaches to the same EffectManager,
			// and listeners hear of the change last.
			audioEffect.reset();
			audioEffect = effect;
			effect.attach(effectManager);
			AudioController.getInstance().dispatchEvent(new EffectGroupChangeEvent(effect));
		}
	}

	/**
	 * Stores the value, then 200 ms later sends the stored left and right gains.
	 * setRightGain and setBalanceEnabled post under the same key.
	 */
	public void setLeftGain(float value) {
		EffectPreferences.setLeftGain(value);
		DebugLog.postDelayed("reopenAudioEffect", new Runnable() {
			@Override
			public void run() {
				AudioController.getInstance().setEqualizerGain(getLeftGain(), getRightGain());
			}
		}, 200);
	}

	/**
	 * The engine always gets the level; unlike the reverb, virtualizer and bass setters, volume
	 * boost never calls disableEffectIfActive.
	 */
	public void setVolumeBoostLevel(float value, boolean persist) {
		ModeControl.setLoudnessEnhancerGain(value);
		if (persist) EffectPreferences.setVolumeBoostLevel(value);
	}

	public void setReverbPreset(int preset, boolean persist) {
		// When persisting, a non-custom group is switched out first, then the engine is set, then
		// the value is stored; the virtualizer and bass boost setters keep the same order.
		if (persist) disableEffectIfActive();
		PlaybackControl.setReverbPreset(preset);
		if (persist) EffectPreferences.setReverbPreset(preset);
	}

	public void setRightGain(float value) {
		EffectPreferences.setRightGain(value);
		DebugLog.postDelayed("reopenAudioEffect", new Runnable() {
			@Override
			public void run() {
				AudioController.getInstance().setEqualizerGain(getLeftGain(), getRightGain());
			}
		}, 200);
	}

	public void setBalanceEnabled(boolean enable, boolean persist) {
		// Nothing happens without persist. Enabling sends the stored left and right gains after
		// 200 ms; disabling sends 1 and 1, so stored gains of 0.4 and 0.8 are replaced by 1 and 1
		// in that call.
		if (persist) {
			EffectPreferences.setBalanceEnabled(enable);
			float originValue = 1;
			float sessorValue = 1;
			if (enable) {
				originValue = getLeftGain();
				sessorValue = getRightGain();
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

	public void setVirtualizerEnabled(boolean enable, boolean persist) {
		if (persist) disableEffectIfActive();
		OptionControl.setVirtualizerEnabled(enable);
		if (persist) EffectPreferences.setVirtualizerEnabled(enable);
	}

	public void setVirtualizerStrength(float value, boolean persist) {
		if (persist) disableEffectIfActive();
		OptionControl.setVirtualizerStrength(value);
		if (persist) EffectPreferences.setVirtualizerStrength(value);
	}

	public void setVolumeBoostEnabled(boolean status, boolean persist) {
		ModeControl.setLoudnessEnhancerEnabled(status);
		if (persist) EffectPreferences.setVolumeBoostEnabled(status);
	}

	public boolean isEffectEnabled() {
		// True only when the current group reports custom and effects are switched on in
		// preferences.
		return audioEffect.isCustom() && EffectPreferences.isAudioEffectEnabled();
	}

	/**
	 * A pending value of 0 or more is used once. It is reset to -1, divided by 1000 and stored, so
	 * 500 becomes 0.5. getVirtualizerStrength works the same way.
	 */
	public float getBassBoostStrength() {
		float scale = EffectPreferences.getPendingBassBoostStrength();
		if (scale >= 0) {
			EffectPreferences.setPendingBassBoostStrength(-1);
			float level = scale / 1000f;
			EffectPreferences.setBassBoostStrength(level);
			return level;
		}
		return EffectPreferences.getBassBoostStrength();
	}

	/**
	 * Returns false while suspended, whatever the stored flag says; isVirtualizerEnabled does the
	 * same.
	 */
	public boolean isBassBoostEnabled() {return !isSuspended() && EffectPreferences.isBassBoostEnabled();}

	public EffectGroup getAudioEffect() {return this.audioEffect;}

	public int getGroupIndex() {return EffectPreferences.getGroupIndex();}

	public EffectManager getEffectManager() {return this.effectManager;}

	public float getLeftGain() {return EffectPreferences.getLeftGain();}

	public float getVolumeBoostLevel() {return EffectPreferences.getVolumeBoostLevel();}

	public int getReverbPreset() {return EffectPreferences.getReverbPreset();}

	public float getRightGain() {return EffectPreferences.getRightGain();}

	public boolean isBalanceEnabled() {return EffectPreferences.isBalanceEnabled();}

	public boolean isVirtualizerEnabled() {
		return !isSuspended() && EffectPreferences.isVirtualizerEnabled();
	}

	public float getVirtualizerStrength() {
		float spatialScale = EffectPreferences.getPendingVirtualizerStrength();
		if (spatialScale >= 0) {
			EffectPreferences.setPendingVirtualizerStrength(-1);
			float spatialLevel = spatialScale / 1000f;
			EffectPreferences.setVirtualizerStrength(spatialLevel);
			return spatialLevel;
		}
		return EffectPreferences.getVirtualizerStrength();
	}

	public boolean isVolumeBoostEnabled() {return EffectPreferences.isVolumeBoostEnabled();}

	public boolean isSuspended() {return EffectPreferences.isSuspended();}

	/**
	 * Both forward to whichever group is current at call time, so a group switch in between sends
	 * onExit to the new group.
	 */
	public void startAudio() {this.audioEffect.onEnter();}

	public void stopAudio() {this.audioEffect.onExit();}

	/**
	 * Acts only for a non-custom group. Switches to a group for the stored group index with
	 * suspended false, and stores that flag.
	 */
	public void disableEffectIfActive() {
		if (!audioEffect.isCustom()) setSuspended(false, true);
	}

	public void setAudioEffectEnabled(boolean enable, boolean updatePeristent) {
		if (AppLog.DEBUG) Log.e(AudioEffectManager.class.getName(), "setAudioEffectEnabled:" + enable);
		// With persistence a non-custom group is left first; without it only the engine is
		// touched.
		if (updatePeristent) disableEffectIfActive();
		BandFormat.setEqualizerEnabled(enable);
		// Reverb is always enabled and the loudness enhancer reopened, whatever enable is.
		PlaybackControl.setReverbEnabled(true);
		ModeControl.reopenLoudnessEnhancer();
		if (updatePeristent) {
			EffectPreferences.setAudioEffectEnabled(enable);
			// Only the persisted path posts an event, and it flags only the enable change.
			effectManager.notifyEffectChanged(false, false, false, true);
		}
	}

	public void setAudioSessionId(int audioSessionId) {
		// The engine and the visualizer both follow the new session; the visualizer releases its
		// capture when the id differs.
		app.audio.effect.AudioEffectManager.getInstance().setSessionId(audioSessionId);
		VisualizerHelper.setSessionId(audioSessionId);
	}

	public void setBassBoostStrength(float strength, boolean updatePersistent) {
		if (updatePersistent) disableEffectIfActive();
		EffectControl.setBassBoostStrength(strength);
		if (updatePersistent) EffectPreferences.setBassBoostStrength(strength);
	}

	public void setBassBoostEnabled(boolean enable, boolean updatePersistent) {
		if (updatePersistent) disableEffectIfActive();
		EffectControl.setBassBoostEnabled(enable);
		if (updatePersistent) EffectPreferences.setBassBoostEnabled(enable);
	}

	/**
	 * suspended becomes both the group's suspended flag and the stored suspended flag.
	 */
	public void setSuspended(boolean suspended, boolean updatePeristent) {
		// The new group keeps the stored index; because the switch uses equals, asking for the
		// current state again changes nothing but the stored flag.
		switchAudioEffect(EffectGroup.create(getGroupIndex(), suspended));
		if (updatePeristent) EffectPreferences.setSuspended(suspended);
	}

	/**
	 * Always creates a suspended group. With persist, it stores the group index and sets suspended.
	 */
	public void selectGroup(int groupIndex, boolean updatePeristent) {
		// Without persistence the stored index stays old, so a later setSuspended or
		// disableEffectIfActive rebuilds the group from that old index.
		switchAudioEffect(EffectGroup.create(groupIndex, true));
		if (updatePeristent) {
			EffectPreferences.setGroupIndex(groupIndex);
			if (!isSuspended()) EffectPreferences.setSuspended(true);
		}
	}
}
