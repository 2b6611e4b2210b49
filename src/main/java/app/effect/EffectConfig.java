package app.effect;

import app.audio.util.AudioEffectManager;
import app.util.MusicPreferences;

import common.Predicate;

/**
 * Loads the stored volume settings into the player's state: the replay-gain mode and preamps
 * and, while the channel levels are switched on, the left and right levels.
 */
public class EffectConfig implements Predicate<PlayerVolume> {

    @Override
    public boolean test(PlayerVolume effect) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        effect.matchesMode(preferences.getInt("replay_gain_mode", PlayerVolume.MODE_NONE));
        effect.matchesWithTag(preferences.getFloat("preamp_with_tag", 0f));
        effect.matchesWithoutTag(preferences.getFloat("preamp_without_tag", 0f));
        AudioEffectManager manager = AudioEffectManager.getInstance();
        if (manager.isBalanceEnabled()) {
            effect.setChannelGains(manager.getLeftGain(), manager.getRightGain());
        } else {
            effect.setChannelGains(1f, 1f);
        }
        return true;
    }
}
