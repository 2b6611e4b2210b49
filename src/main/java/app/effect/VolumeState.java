/*
 * Holds one fade volume that setVolume may replace; each test copies it into a PlayerVolume.
 */
package app.effect;

import common.Predicate;

/**
 * Carries the fade volume to the player's state.
 */
public class VolumeState implements Predicate<PlayerVolume> {
    private float volume;

    public VolumeState(float volume) {
        this.volume = volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public boolean test(PlayerVolume effect) {
        // Returns false when PlayerVolume already holds exactly this value, so no change is
        // reported.
        return effect.setVolume(volume);
    }
}
