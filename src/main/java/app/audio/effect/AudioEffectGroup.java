/*
 * Adds four AudioEffect2 wrappers, for bass boost, virtualizer, reverb and loudness enhancer, on
 * top of the settings store. Each setter records its value through super and then hands it to the
 * matching wrapper. The wrapper opens or closes its platform effect as its flag, strength and
 * session change. Release and reopen calls go straight to the wrapper, while equaliser handling is
 * left to subclasses.
 */
package app.audio.effect;

/**
 * Drives four platform effects, all bound to the session id passed through setSessionId.
 */
public abstract class AudioEffectGroup extends AudioEffectBase {
    /**
     * Not final, because copySettings can replace all four with another group's instances.
     */
    private BassBoostEffect bassBoost = new BassBoostEffect();
    private VirtualizerEffect virtualizer = new VirtualizerEffect();
    private ReverbEffect reverb = new ReverbEffect();
    private LoudnessEffect loudnessEnhancer = new LoudnessEffect();

    @Override
    public void releaseBassBoost() {
        bassBoost.release();
    }

    @Override
    public void reopenReverb() {
        // The super call does nothing; the wrapper closes and reopens its platform effect.
        super.reopenReverb();
        reverb.reopen();
    }

    @Override
    public void releaseLoudnessEnhancer() {
        loudnessEnhancer.release();
    }

    @Override
    public void releaseReverb() {
        reverb.release();
    }

    @Override
    public void releaseVirtualizer() {
        virtualizer.release();

    }

    @Override
    public void reopenBassBoost() {
        super.reopenBassBoost();
        bassBoost.reopen();
    }

    @Override
    public void reopenLoudnessEnhancer() {
        super.reopenLoudnessEnhancer();
        loudnessEnhancer.reopen();
    }

    @Override
    public void reopenVirtualizer() {
        super.reopenVirtualizer();
        virtualizer.reopen();
    }

    /**
     * When the source is another group, this instance adopts its four wrappers. Live effects carry
     * over without a close/open cycle, and the two groups then share those objects. Any other
     * source is asked to release its own effects instead.
     */
    @Override
    public void copySettings(AudioEffectBase effects) {
        if (effects instanceof AudioEffectGroup) {
            AudioEffectGroup effectGroup = (AudioEffectGroup) effects;
            bassBoost = effectGroup.bassBoost;
            virtualizer = effectGroup.virtualizer;
            reverb = effectGroup.reverb;
            loudnessEnhancer = effectGroup.loudnessEnhancer;
        } else {
            // From any other source, asks it to release its loudness enhancer, bass boost, reverb
            // and virtualizer instead.
            effects.releaseLoudnessEnhancer();
            effects.releaseBassBoost();
            effects.releaseReverb();
            effects.releaseVirtualizer();
        }
        // Runs in both cases, closing the source's equaliser before the stored values are replayed
        // below.
        effects.releaseEqualizer();
        super.copySettings(effects);
        // The adopted wrappers kept their own flags, and replayed values equal to those flags do
        // nothing. This pass forces each wrapper's engagement to match shouldRun.
        bassBoost.updateState();
        virtualizer.updateState();
        reverb.updateState();
        loudnessEnhancer.updateState();
    }

    @Override
    public void setBassBoostEnabled(boolean enable) {
        super.setBassBoostEnabled(enable);
        bassBoost.setEnabled2(enable);
    }

    @Override
    public void setBass(float value) {
        super.setBass(value);
        // BassBoostEffect scales this by 1000 and runs only when the result is above zero.
        bassBoost.setStrength(value);
    }

    @Override
    public void setLoudnessEnhancerEnabled(boolean enable) {
        super.setLoudnessEnhancerEnabled(enable);
        loudnessEnhancer.setEnabled2(enable);
    }

    @Override
    public void setGain(float gain) {
        super.setGain(gain);
        loudnessEnhancer.setGain(gain);
    }

    @Override
    public void setReverb(boolean enable) {
        super.setReverb(enable);
        reverb.setEnabled2(enable);
    }

    @Override
    public void setReverbPreset(int preset) {
        super.setReverbPreset(preset);
        reverb.setPreset(preset);
    }

    /**
     * Each wrapper closes on its old session before rebinding, and an id of 0 leaves all four
     * closed.
     */
    @Override
    public void setSessionId(int sessionId) {
        super.setSessionId(sessionId);
        bassBoost.setSessionId(sessionId);
        virtualizer.setSessionId(sessionId);
        reverb.setSessionId(sessionId);
        loudnessEnhancer.setSessionId(sessionId);
    }

    @Override
    public void setVirtualizerEnabled(boolean enable) {
        super.setVirtualizerEnabled(enable);
        virtualizer.setEnabled2(enable);
    }

    @Override
    public void setVirtualizerStrength(float strength) {
        super.setVirtualizerStrength(strength);
        virtualizer.setStrength(strength);
    }
}
