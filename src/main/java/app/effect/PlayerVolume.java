package app.effect;

import app.replaygain.ReplayGainInfo;

/**
 * The volume state of the player: the fade volume, the left and right channel gains, and the
 * replay-gain mode with its preamps and the tags of the loaded track. The predicates that change
 * it (EffectConfig, VolumeState, EqualizerEffect and the settings' lambdas) return whether
 * anything changed, so the player is told only then.
 */
public class PlayerVolume {
    /** Replay gain off. */
    public static final int MODE_NONE = 0;
    /** Replay gain from the track gain, falling back to the album gain. */
    public static final int MODE_TRACK = 1;
    /** Replay gain from the album gain, falling back to the track gain. */
    public static final int MODE_ALBUM = 2;

    private float volume = 1f;
    private float leftGain = 1f;
    private float rightGain = 1f;
    private int replayGainMode = MODE_NONE;
    private float preampWithTag;
    private float preampWithoutTag;
    private ReplayGainInfo replayGain;

    /**
     * Sets the fade volume, 0 to 1.
     */
    public boolean setVolume(float volume) {
        if (this.volume == volume) {
            return false;
        }
        this.volume = volume;
        return true;
    }

    /**
     * Sets the gains of the left and right channel, 0 to 1.
     */
    public boolean setChannelGains(float left, float right) {
        if (leftGain == left && rightGain == right) {
            return false;
        }
        leftGain = left;
        rightGain = right;
        return true;
    }

    /**
     * Sets the replay-gain mode (MODE_ constants). A change drops the tags read for the old mode,
     * so they are read again when needed.
     */
    public boolean matchesMode(int mode) {
        if (replayGainMode == mode) {
            return false;
        }
        replayGainMode = mode;
        replayGain = null;
        return true;
    }

    /**
     * Sets the preamp in dB added to the gain of tracks that carry replay-gain tags.
     */
    public boolean matchesWithTag(float preamp) {
        if (preampWithTag == preamp) {
            return false;
        }
        preampWithTag = preamp;
        return true;
    }

    /**
     * Sets the gain in dB of tracks without replay-gain tags.
     */
    public boolean matchesWithoutTag(float preamp) {
        if (preampWithoutTag == preamp) {
            return false;
        }
        preampWithoutTag = preamp;
        return true;
    }

    public boolean isReplayGainEnabled() {
        return replayGainMode != MODE_NONE;
    }

    public ReplayGainInfo getReplayGain() {
        return replayGain;
    }

    public void setReplayGain(ReplayGainInfo replayGain) {
        this.replayGain = replayGain;
    }

    /**
     * True when the player must not play at full volume on both channels.
     */
    public boolean hasCustomVolume() {
        return getLeftVolume() != 1f || getRightVolume() != 1f;
    }

    public float getLeftVolume() {
        return clamp(volume * leftGain * getReplayGainFactor());
    }

    public float getRightVolume() {
        return clamp(volume * rightGain * getReplayGainFactor());
    }

    /**
     * The linear factor of the replay gain. The player cannot amplify, so gains above 0 dB end up
     * as full volume.
     */
    private float getReplayGainFactor() {
        if (!isReplayGainEnabled()) {
            return 1f;
        }
        float gain = Float.NaN;
        if (replayGain != null) {
            gain = replayGainMode == MODE_ALBUM ? replayGain.getAlbumGain() : replayGain.getTrackGain();
            if (Float.isNaN(gain)) {
                gain = replayGainMode == MODE_ALBUM ? replayGain.getTrackGain() : replayGain.getAlbumGain();
            }
        }
        gain = Float.isNaN(gain) ? preampWithoutTag : gain + preampWithTag;
        return (float) Math.pow(10, gain / 20f);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
