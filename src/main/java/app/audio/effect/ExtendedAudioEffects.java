/*
 * Sends every setting except reverb to one DynamicsEqualizer constructed with true. That covers
 * bass boost, virtualizer, input gain, enable flag, session id and band levels. The reverb flag
 * and preset are only stored. Of the release and reopen methods, only releaseEqualizer does
 * anything here; the rest keep the base no-ops.
 */
package app.audio.effect;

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

    /**
     * The equaliser is the only live object this class owns, so this is the only release that has
     * an effect.
     */
    @Override
    public void releaseEqualizer() {
        super.releaseEqualizer();
        effects.release();
    }

    @Override
    public void copySettings(AudioEffectBase effects) {
        // The source's loudness enhancer, bass boost, reverb, virtualizer and equaliser are
        // released first. For a group source, this releases its separate effects. Releasing leaves
        // the stored values alone, so the values are still copied below.
        effects.releaseLoudnessEnhancer();
        effects.releaseBassBoost();
        effects.releaseReverb();
        effects.releaseVirtualizer();
        effects.releaseEqualizer();
        super.copySettings(effects);
        // After the replay, the equaliser opens or closes to match the copied flags and session.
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
    public void setBassBoostEnabled(boolean enable) {
        super.setBassBoostEnabled(enable);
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
    public void setLoudnessEnhancerEnabled(boolean enable) {
        super.setLoudnessEnhancerEnabled(enable);
        effects.setLoudnessEnhancerEnabled(enable);
    }

    @Override
    public void setGain(float gain) {
        super.setGain(gain);
        // The stored gain becomes the equaliser's input gain.
        effects.setInputGain(gain);
    }

    @Override
    public void setSessionId(int sessionId) {
        super.setSessionId(sessionId);
        effects.setSessionId(sessionId);
    }

    @Override
    public void setVirtualizerEnabled(boolean enable) {
        super.setVirtualizerEnabled(enable);
        effects.setVirtualizerEnabled(enable);
    }

    @Override
    public void setVirtualizerStrength(float value) {
        super.setVirtualizerStrength(value);
        effects.setVirtualizerValue(value);
    }
}
