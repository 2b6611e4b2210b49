/*
 * Uses the group's four separate effects and adds a DynamicsEqualizer constructed with false. The
 * equaliser receives band levels, the enable flag and the session id, and it answers the band
 * count and frequency queries.
 */
package app.audio.effect;

public class BasicAudioEffects extends AudioEffectGroup {

    private final DynamicsEqualizer effects;

    public BasicAudioEffects() {
        super();
        effects = new DynamicsEqualizer(false);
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
        // Group settings transfer first; the equaliser then opens or closes to match its copied
        // flags and session.
        super.copySettings(effects);
        this.effects.updateState();
    }

    /**
     * Levels go only to the equaliser; the settings store keeps no copy, so switching
     * implementations does not carry them over.
     */
    @Override
    public void setBandLevel(int band, int level) {
        effects.setBandLevel(band, level);
    }

    @Override
    public void setBandLevels(int[] levels) {
        effects.setBandLevels(levels);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        effects.setEqualizerEnabled(enable);
    }

    @Override
    public void setSessionId(int sessionId) {
        // The group's four wrappers rebind to the new session first, and the equaliser follows.
        super.setSessionId(sessionId);
        effects.setSessionId(sessionId);
    }
}
