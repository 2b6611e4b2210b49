package app.audio.effect;

/**
 * Extends AudioEffectBase directly, so settings reach one DynamicsEqualizer created with true
 * instead of separate platform effects.
 */
public class ExtendedAudioEffects extends AudioEffectBase {

    private final DynamicsEqualizer effects;

    public ExtendedAudioEffects() {
        super();
        effects = new DynamicsEqualizer(true);
    }

    @Override
    public int getBandFrequency(int band) {
        return effects.getBandFrequency(band);
    }

    @Override
    public int getBandCount() {
        return effects.getBandCount();
    }

    @Override
    public void resetMute() {
        super.resetMute();
        effects.release();
    }

    @Override
    public void copySettings(AudioEffectBase effects) {
        // The source's bypass, loudness, reverb, treble and mute are reset first. For a group
        // source, this releases its separate effects. Resets leave the stored values alone, so the
        // values are still copied below.
        effects.resetBypass();
        effects.resetLoudness();
        effects.resetReverb();
        effects.resetTreble();
        effects.resetMute();
        super.copySettings(effects);
        this.effects.updateState();
    }

    @Override
    public void setBandLevel(int band, int level) {
        effects.setBandLevel(band, level);
    }

    @Override
    public void setBandLevels(int[] levels) {
        effects.setBandLevels(levels);
    }

    @Override
    public void setLoudness(boolean enable) {
        super.setLoudness(enable);
        effects.setBassBoostEnabled(enable);
    }

    @Override
    public void setBass(float value) {
        super.setBass(value);
        effects.setBassBoostValue(value);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        effects.setEqualizerEnabled(enable);
    }

    @Override
    public void setMute(boolean value) {
        super.setMute(value);
        effects.setLoudnessEnhancerEnabled(value);
    }

    @Override
    public void setGain(float gain) {
        super.setGain(gain);
        effects.setInputGain(gain);
    }

    @Override
    public void setType(int type) {
        super.setType(type);
        effects.setSessionId(type);
    }

    @Override
    public void setBypass(boolean bypass) {
        super.setBypass(bypass);
        effects.setVirtualizerEnabled(bypass);
    }

    @Override
    public void setTreble(float value) {
        super.setTreble(value);
        effects.setVirtualizerValue(value);
    }
}
