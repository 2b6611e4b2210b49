package equalizer;

import android.content.Context;
import android.util.Log;

import media.plus.music.musicplayer.R;

import app.audio.effect.AudioEffectManager;
import app.audio.util.BandFormat;
import app.audio.util.EffectControl;
import app.audio.util.EffectManager;
import app.audio.util.EffectPreferences;
import app.audio.util.ModeControl;
import app.audio.util.OptionControl;
import app.audio.util.PlaybackControl;

import common.AppLog;

/**
 * 用户自定义
 */
class UserDefinedEffect extends EffectGroup {

    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public String getName2(Context context) {
        return context.getString(R.string.equalizer_effect_user_defined);
    }

    @Override
    public void onEnter() {
        // Entering the custom group releases effects through AudioEffectManager before the user's
        // own settings apply.
        AudioEffectManager.getInstance().releaseEffects();
    }

    @Override
    public void onExit() {
        // Read once and reused below, so the loudness enhancer reopen follows the same equalizer
        // flag as the equalizer reopen.
        boolean bandEnabled = EffectPreferences.isAudioEffectEnabled();
        if (bandEnabled) {
            BandFormat.reopenEqualizer();
        }
        if (EffectPreferences.isBassBoostEnabled()) {
            EffectControl.reopenBassBoost();
        }
        if (EffectPreferences.isVirtualizerEnabled()) {
            OptionControl.reopenVirtualizer();
        }
        // The reverb reopen is unconditional; only the other reopens depend on their flags.
        PlaybackControl.reopenReverb();
        if (bandEnabled || EffectPreferences.isVolumeBoostEnabled()) {
            ModeControl.reopenLoudnessEnhancer();
        }
    }

    @Override
    public void attach(EffectManager effectManager) {
        if (AppLog.debug) {
            Log.e(UserDefinedEffect.class.getName(), "attach111:");
        }
        // Band levels come from the effect manager's current effect, and the other values come
        // from the stored EffectPreferences.
        BandFormat.setBandLevels(effectManager.getCurrentEffect().getBandLevels());
        EffectControl.setBassBoostStrength(EffectPreferences.getBassBoostStrength());
        OptionControl.setVirtualizerStrength(EffectPreferences.getVirtualizerStrength());
        PlaybackControl.setReverbPreset(EffectPreferences.getReverbPreset());
        // Values are pushed before enable flags here. PresetEffect.attach uses the opposite order.
        BandFormat.setEqualizerEnabled(EffectPreferences.isAudioEffectEnabled());
        EffectControl.setBassBoostEnabled(EffectPreferences.isBassBoostEnabled());
        OptionControl.setVirtualizerEnabled(EffectPreferences.isVirtualizerEnabled());
        // Locked to true regardless of stored settings.
        PlaybackControl.setReverbEnabled(true);
    }

}
