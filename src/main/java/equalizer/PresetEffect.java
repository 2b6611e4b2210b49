/*
 * Base for fixed presets: attach reads a band table and flags through protected hooks and writes
 * them to the equalizer, bass boost, virtualizer and reverb controls in a set order. Every hook
 * defaults to off or zero, so a subclass overrides only what it turns on. onEnter and onExit do
 * nothing here.
 */
package equalizer;

import android.util.Log;

import app.audio.util.BandFormat;
import app.audio.util.EffectControl;
import app.audio.util.EffectManager;
import app.audio.util.OptionControl;
import app.audio.util.PlaybackControl;

import common.AppLog;

public abstract class PresetEffect extends EffectGroup {


    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void attach(EffectManager effectManager) {
        if (AppLog.debug) {
            Log.e(getClass().getName(), "attach111:");
        }
        int[] levels;
        // Equalizer type 1 picks getBandLevels. Any other type, including zero, picks
        // getAltBandLevels.
        if (BandFormat.getEqualizerType() == 1) {
            levels = getBandLevels();
        } else {
            levels = getAltBandLevels();
        }
        // Checked before any control is written, so a table of the wrong length throws without
        // changing the equalizer settings.
        if (levels.length != 10) {
            throw new IllegalArgumentException("Band length must be 10!");
        }
        BandFormat.setEqualizerEnabled(isEqualizerOn());
        BandFormat.setBandLevels(levels);
        EffectControl.setBassBoostEnabled(isBassBoostOn());
        EffectControl.setBassBoostStrength(getBoost());
        OptionControl.setVirtualizerEnabled(isVirtualizerOn());
        OptionControl.setVirtualizerStrength(getVirtualizerStrength());
        PlaybackControl.setReverbEnabled(isReverbOn());
        PlaybackControl.setReverbPreset(getReverbPreset());
    }

    protected float getBoost() {
        return 0;
    }

    protected int[] getBandLevels() {
        // Ten zeros, which pass the length check in attach.
        return new int[10];
    }

    protected int[] getAltBandLevels() {
        return new int[10];
    }

    protected int getReverbPreset() {
        return 0;
    }

    protected float getVirtualizerStrength() {
        return 0;
    }

    protected boolean isBassBoostOn() {
        return false;
    }

    protected boolean isEqualizerOn() {
        return false;
    }

    protected boolean isReverbOn() {
        return false;
    }

    protected boolean isVirtualizerOn() {
        return false;
    }
}
