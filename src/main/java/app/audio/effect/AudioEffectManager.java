package app.audio.effect;

import android.util.Log;

import app.audio.util.EffectPreferences;

import factory.EffectFactory;

import common.AppLog;

/**
 * Process-wide holder of the current effect implementation; every call is forwarded to it.
 */
public class AudioEffectManager {

    private static volatile AudioEffectManager instance;
    private AudioEffectBase effect;
    private int equalizerType;

    /**
     * Created lazily. The lock plus the second null check keep two threads from both constructing
     * it.
     */
    public static AudioEffectManager getInstance() {
        if (instance == null) {
            synchronized (AudioEffectManager.class) {
                if (instance == null) {
                    instance = new AudioEffectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts with the stored equalizer type and its matching implementation.
     */
    private AudioEffectManager() {
        equalizerType = EffectPreferences.getEqualizerType();
        effect = EffectFactory.create(equalizerType);
    }

    public int getBandFrequency(int band) {
        return this.effect.getBandFrequency(band);
    }

    public int getBandCount() {
        return this.effect.getBandCount();
    }

    public int getEqualizerType() {
        return equalizerType;
    }

    public void releaseEffects() {
        this.effect.resetMute();
        this.effect.resetLoudness();
        this.effect.resetTreble();
        this.effect.resetReverb();
        this.effect.resetBypass();
    }

    public void reopenBassBoost() {
        this.effect.resetBandCount();
    }

    public void reopenEqualizer() {
        this.effect.resetBass();
    }

    public void reopenLoudnessEnhancer() {
        this.effect.resetGain();
    }

    public void reopenReverb() {
        this.effect.resetPreset();
    }

    public void reopenVirtualizer() {
        this.effect.resetAll();
    }

    public void setBandLevel(int band, int level) {
        this.effect.setBandLevel(band, level);
    }

    public void setBandLevels(int[] levels) {
        this.effect.setBandLevels(levels);
    }

    public void setBassBoostEnabled(boolean enable) {
        this.effect.setLoudness(enable);
    }

    public void setBassBoostStrength(float strength) {
        this.effect.setBass(strength);
    }

    public void setLoudnessEnhancerEnabled(boolean enable) {
        this.effect.setMute(enable);
    }

    public void setLoudnessEnhancerGain(float gain) {
        this.effect.setGain(gain);
    }

    public void setReverbEnabled(boolean enable) {
        this.effect.setReverb(enable);
    }

    public void setReverbPreset(int preset) {
        this.effect.setBandCount(preset);
    }

    public void setSessionId(int sessionId) {
        this.effect.setType(sessionId);
    }

    public void setVirtualizerEnabled(boolean enable) {
        this.effect.setBypass(enable);
    }

    public void setVirtualizerStrength(float strength) {
        this.effect.setTreble(strength);
    }

    public void setEqualizerEnabled(boolean enable) {
        this.effect.setEnabled(enable);
    }

    /**
     * Passing the current type does nothing.
     */
    public void setEqualizerType(int type) {
        if (equalizerType != type) {
            this.equalizerType = type;
            final AudioEffectBase old = this.effect;
            // On a change, a new implementation is built and given the old one's settings before
            // it replaces it. The old object's cleanup is left to the new object's copySettings.
            final AudioEffectBase cur = EffectFactory.create(type);
            if (AppLog.debug) {
                Log.e("AudioEffect", "setEqualizerType :" + cur);
            }
            cur.copySettings(old);
            this.effect = cur;
        }
    }
}
