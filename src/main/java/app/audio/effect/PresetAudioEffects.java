package app.audio.effect;

/**
 * Group effects plus a GraphicEqualizer that takes the band levels, type and enable flag.
 */
public class PresetAudioEffects extends AudioEffectGroup {

    private final GraphicEqualizer effects;

    public PresetAudioEffects() {
        super();
        effects = new GraphicEqualizer();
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
    public void resetBass() {
        super.resetBass();
        effects.reopen();
    }

    @Override
    public void copySettings(AudioEffectBase effects) {
        super.copySettings(effects);
        this.effects.updateState();
    }

    @Override
    public void setBandLevel(int band, int level) {
        effects.setBandLevel(band, level);
    }

    @Override
    public void setBandLevels(int[] levels) {
        super.setBandLevels(levels);
        effects.setBandLevels(levels);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        effects.setEnabled2(enable);
    }

    @Override
    public void setType(int type) {
        // The equaliser receives the type before the group rebinds its four effects to that
        // session.
        effects.setSessionId(type);
        super.setType(type);
    }
}
