/*
 * Gives the app one lazily created, process-wide object for effect settings. It holds the current
 * equaliser type and one AudioEffectBase implementation built by EffectFactory. Every setter,
 * reopen call and band query is delegated to that implementation. Changing the type builds a new
 * implementation, replays the old one's settings into it, and only then makes it current. Callers
 * therefore keep one stable object while the backing effects change.
 */
package app.audio.effect;

import android.util.Log;

import app.audio.util.EffectPreferences;

import factory.EffectFactory;

import common.AppLog;

public class AudioEffectManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AudioEffectManager instance;
    private AudioEffectBase effect;
    private int equalizerType;

    /**
     * The first check skips the lock once an instance exists. The second check, inside the lock,
     * stops two threads from each constructing one.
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
        // Read from preferences once, when the singleton is built.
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

    /**
     * Closes the equaliser first, then the other four effects. The stored settings stay in place,
     * so the reopen methods can bring the effects back.
     */
    public void releaseEffects() {
        this.effect.releaseEqualizer();
        this.effect.releaseBassBoost();
        this.effect.releaseVirtualizer();
        this.effect.releaseReverb();
        this.effect.releaseLoudnessEnhancer();
    }

    public void reopenBassBoost() {
        this.effect.reopenBassBoost();
    }

    public void reopenEqualizer() {
        this.effect.reopenEqualizer();
    }

    public void reopenLoudnessEnhancer() {
        this.effect.reopenLoudnessEnhancer();
    }

    public void reopenReverb() {
        this.effect.reopenReverb();
    }

    public void reopenVirtualizer() {
        this.effect.reopenVirtualizer();
    }

    public void setBandLevel(int band, int level) {
        this.effect.setBandLevel(band, level);
    }

    public void setBandLevels(int[] levels) {
        this.effect.setBandLevels(levels);
    }

    public void setBassBoostEnabled(boolean enable) {
        this.effect.setBassBoostEnabled(enable);
    }

    /**
     * The manager's strength setting maps onto the implementation's bass value.
     */
    public void setBassBoostStrength(float strength) {
        this.effect.setBass(strength);
    }

    public void setLoudnessEnhancerEnabled(boolean enable) {
        this.effect.setLoudnessEnhancerEnabled(enable);
    }

    public void setLoudnessEnhancerGain(float gain) {
        this.effect.setGain(gain);
    }

    public void setReverbEnabled(boolean enable) {
        this.effect.setReverb(enable);
    }

    public void setReverbPreset(int preset) {
        this.effect.setReverbPreset(preset);
    }

    public void setSessionId(int sessionId) {
        this.effect.setSessionId(sessionId);
    }

    public void setVirtualizerEnabled(boolean enable) {
        this.effect.setVirtualizerEnabled(enable);
    }

    public void setVirtualizerStrength(float strength) {
        this.effect.setVirtualizerStrength(strength);
    }

    /**
     * The equaliser switch is the implementation's general enabled flag.
     */
    public void setEqualizerEnabled(boolean enable) {
        this.effect.setEnabled(enable);
    }

    /**
     * A repeated type does nothing. Otherwise the new implementation copies from the old one
     * before it becomes current. That copy may release the old implementation's effects, depending
     * on the new class. After this the old implementation is simply dropped.
     */
    public void setEqualizerType(int type) {
        if (equalizerType != type) {
            this.equalizerType = type;
            final AudioEffectBase old = this.effect;
            final AudioEffectBase cur = EffectFactory.create(type);
            if (AppLog.debug) {
                Log.e("AudioEffect", "setEqualizerType :" + cur);
            }
            cur.copySettings(old);
            this.effect = cur;
        }
    }
}
