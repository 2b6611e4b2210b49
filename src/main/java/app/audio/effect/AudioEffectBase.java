/*
 * Stores every effect setting in protected fields, which subclasses read and forward to live
 * effects. The per-effect release, reopen and band methods do nothing at this level. copySettings
 * moves a whole configuration between instances by replaying another instance's stored values
 * through the overridable setters. The session id is replayed last.
 */
package app.audio.effect;

/**
 * Settings holder with no-op release/reopen and band methods. Subclasses store each value here,
 * then forward it to real effects.
 */
public abstract class AudioEffectBase {
    protected float virtualizerStrength;
    protected int reverbPreset;
    protected boolean bassBoostEnabled;
    protected boolean virtualizerEnabled;
    protected boolean loudnessEnhancerEnabled;
    protected boolean reverbEnabled;
    protected boolean enabled;
    protected int sessionId;
    /**
     * Stored as given; AudioEffectGroup passes it to BassBoostEffect, which multiplies it by 1000.
     */
    protected float bass;
    protected float gain;

    public void releaseBassBoost() {
    }

    public void releaseEqualizer() {
    }

    public void releaseLoudnessEnhancer() {
    }

    public void releaseReverb() {
    }

    public void releaseVirtualizer() {
    }

    public void reopenBassBoost() {
    }

    public void reopenEqualizer() {
    }

    public void reopenLoudnessEnhancer() {
    }

    public void reopenReverb() {
    }

    public void reopenVirtualizer() {
    }

    /**
     * Reads the source's fields directly but writes through this instance's setters, so subclass
     * overrides push each value to their effects. This base version does not modify the source.
     */
    public void copySettings(AudioEffectBase effects) {
        setBass(effects.bass);
        setVirtualizerStrength(effects.virtualizerStrength);
        setGain(effects.gain);
        setReverbPreset(effects.reverbPreset);
        setBassBoostEnabled(effects.bassBoostEnabled);
        setVirtualizerEnabled(effects.virtualizerEnabled);
        setLoudnessEnhancerEnabled(effects.loudnessEnhancerEnabled);
        setReverb(effects.reverbEnabled);
        setEnabled(effects.enabled);
        // The session id goes last, so in AudioEffectGroup effects open only after their flags and
        // strengths are set.
        setSessionId(effects.sessionId);
    }

    public void setVirtualizerStrength(float value) {
        virtualizerStrength = value;
    }

    public void setReverbPreset(int preset) {
        reverbPreset = preset;
    }

    public void setBassBoostEnabled(boolean enable) {
        bassBoostEnabled = enable;
    }

    public void setVirtualizerEnabled(boolean enable) {
        this.virtualizerEnabled = enable;
    }

    public void setLoudnessEnhancerEnabled(boolean enable) {
        this.loudnessEnhancerEnabled = enable;
    }

    public void setReverb(boolean enable) {
        this.reverbEnabled = enable;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setBass(float value) {
        bass = value;
    }

    public void setGain(float value) {
        gain = value;
    }

    /**
     * Band levels are not stored in any field, so copySettings never carries them over.
     */
    public void setBandLevel(int band, int level) {
    }

    public void setBandLevels(int[] levels) {
    }

    /**
     * Returns 0 when no subclass supplies an equaliser, so callers see zero bands.
     */
    public int getBandFrequency(int band) {
        return 0;
    }

    public int getBandCount() {
        return 0;
    }

}
