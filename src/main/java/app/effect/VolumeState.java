package app.effect;

import common.Predicate;

/**
 * Carries the fade volume to the player's state.
 */
public class VolumeState implements Predicate<AudioEffect2> {
    private float volume;

    public VolumeState(float volume) {
        this.volume = volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public boolean test(AudioEffect2 effect) {
        return effect.setVolume(volume);
    }
}
