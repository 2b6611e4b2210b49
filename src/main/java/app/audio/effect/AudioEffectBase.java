package app.audio.effect;

/**
 * Settings holder with no-op resets and band methods. Subclasses store each value here, then
 * forward it to real effects.
 */
public abstract class AudioEffectBase {
    protected float treble;
    protected int bandCount;
    protected boolean loudness;
    protected boolean mute;
    protected boolean bypass;
    protected boolean reverb;
    protected boolean enabled;
    protected int type;
    protected float bass;
    protected float gain;

    public void resetLoudness() {
    }

    public void resetMute() {
    }

    public void resetBypass() {
    }

    public void resetReverb() {
    }

    public void resetTreble() {
    }

    public void resetBandCount() {
    }

    public void resetBass() {
    }

    public void resetGain() {
    }

    public void resetPreset() {
    }

    public void resetAll() {
    }

    /**
     * Each value goes through its setter, so subclass overrides run.
     */
    public void copySettings(AudioEffectBase effects) {
        setBass(effects.bass);
        setTreble(effects.treble);
        setGain(effects.gain);
        setBandCount(effects.bandCount);
        setLoudness(effects.loudness);
        // setBypass stores into mute and setMute into bypass. Feeding mute to setBypass and bypass
        // to setMute returns each value through the setter that stored it.
        setBypass(effects.mute);
        setMute(effects.bypass);
        setReverb(effects.reverb);
        setEnabled(effects.enabled);
        // Type goes last. In AudioEffectGroup it is the session id, so effects open only after
        // their flags and strengths are set.
        setType(effects.type);
    }

    public void setTreble(float value) {
        treble = value;
    }

    public void setBandCount(int count) {
        bandCount = count;
    }

    public void setLoudness(boolean enable) {
        loudness = enable;
    }

    public void setBypass(boolean bypass) {
        this.mute = bypass;
    }

    public void setMute(boolean mute) {
        this.bypass = mute;
    }

    public void setReverb(boolean reverb) {
        this.reverb = reverb;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBass(float value) {
        bass = value;
    }

    public void setGain(float value) {
        gain = value;
    }

    public void setBandLevel(int band, int level) {
    }

    public void setBandLevels(int[] levels) {
    }

    public int getBandFrequency(int band) {
        return 0;
    }

    public int getBandCount() {
        return 0;
    }

}
