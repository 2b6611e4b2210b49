package app.effect;

import common.Predicate;

/**
 * Carries the left and right channel levels to the player's state.
 */
public class EqualizerEffect implements Predicate<AudioEffect2> {
    private final float left;
    private final float right;

    public EqualizerEffect(float left, float right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean test(AudioEffect2 effect) {
        return effect.setChannelGains(left, right);
    }
}
