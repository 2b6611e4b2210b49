package app.effect;

import common.Predicate;

/**
 * Carries the left and right channel levels to the player's state.
 */
public class EqualizerEffect implements Predicate<PlayerVolume> {
    private final float left;
    private final float right;

    public EqualizerEffect(float left, float right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean test(PlayerVolume effect) {
        return effect.setChannelGains(left, right);
    }
}
