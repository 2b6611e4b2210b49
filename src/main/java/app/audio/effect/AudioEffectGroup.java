package app.audio.effect;

/**
 * Drives four platform effects, all bound to the session id passed through setType.
 */
public abstract class AudioEffectGroup extends AudioEffectBase {
    private BassBoostEffect bassBoost = new BassBoostEffect();
    private VirtualizerEffect virtualizer = new VirtualizerEffect();
    private ReverbEffect equalizer = new ReverbEffect();
    private LoudnessEffect loudnessEnhancer = new LoudnessEffect();

    @Override
    public void resetLoudness() {
        bassBoost.release();
    }

    @Override
    public void resetPreset() {
        super.resetPreset();
        equalizer.reopen();
    }

    @Override
    public void resetBypass() {
        loudnessEnhancer.release();
    }

    @Override
    public void resetReverb() {
        equalizer.release();
    }

    @Override
    public void resetTreble() {
        virtualizer.release();

    }

    @Override
    public void resetBandCount() {
        super.resetBandCount();
        bassBoost.reopen();
    }

    @Override
    public void resetGain() {
        super.resetGain();
        loudnessEnhancer.reopen();
    }

    @Override
    public void resetAll() {
        super.resetAll();
        virtualizer.reopen();
    }

    @Override
    public void copySettings(AudioEffectBase effects) {
        // From another group, takes over its effect objects, so open effects continue without
        // being reopened. Both groups then share those objects.
        if (effects instanceof AudioEffectGroup) {
            AudioEffectGroup effectGroup = (AudioEffectGroup) effects;
            bassBoost = effectGroup.bassBoost;
            virtualizer = effectGroup.virtualizer;
            equalizer = effectGroup.equalizer;
            loudnessEnhancer = effectGroup.loudnessEnhancer;
        } else {
            // From any other source, asks it to reset bypass, loudness, reverb and treble instead.
            effects.resetBypass();
            effects.resetLoudness();
            effects.resetReverb();
            effects.resetTreble();
        }
        effects.resetMute();
        super.copySettings(effects);
        // Needed because setters skip updateState when the flag or session id is unchanged.
        // Without it, taken-over effects could stay out of step with the copied values.
        bassBoost.updateState();
        virtualizer.updateState();
        equalizer.updateState();
        loudnessEnhancer.updateState();
    }

    @Override
    public void setLoudness(boolean enable) {
        super.setLoudness(enable);
        bassBoost.setEnabled2(enable);
    }

    @Override
    public void setBass(float value) {
        super.setBass(value);
        bassBoost.setStrength(value);
    }

    @Override
    public void setMute(boolean mute) {
        super.setMute(mute);
        loudnessEnhancer.setEnabled2(mute);
    }

    @Override
    public void setGain(float gain) {
        super.setGain(gain);
        loudnessEnhancer.setGain(gain);
    }

    @Override
    public void setReverb(boolean reverb) {
        super.setReverb(reverb);
        equalizer.setEnabled2(reverb);
    }

    @Override
    public void setBandCount(int bandCount) {
        super.setBandCount(bandCount);
        equalizer.setPreset(bandCount);
    }

    @Override
    public void setType(int type) {
        super.setType(type);
        // The type doubles as the session id for all four effects.
        bassBoost.setSessionId(type);
        virtualizer.setSessionId(type);
        equalizer.setSessionId(type);
        loudnessEnhancer.setSessionId(type);
    }

    @Override
    public void setBypass(boolean bypass) {
        super.setBypass(bypass);
        virtualizer.setEnabled2(bypass);
    }

    @Override
    public void setTreble(float treble) {
        super.setTreble(treble);
        virtualizer.setStrength(treble);
    }
}
