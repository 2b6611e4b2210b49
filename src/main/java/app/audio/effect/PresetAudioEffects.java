package app.audio.effect;

/**
 * Group effects plus a GraphicEqualizer that takes the band levels, session id and enable flag.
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
    public void releaseEqualizer() {
        super.releaseEqualizer();
        effects.release();
    }

    @Override
    public void reopenEqualizer() {
        super.reopenEqualizer();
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
    public void setSessionId(int sessionId) {
        // The equaliser receives the session id before the group rebinds its four effects to it.
        effects.setSessionId(sessionId);
        super.setSessionId(sessionId);
    }
}
