package music.controller;

/**
 * Converts the pitch and speed of playback to and from the 0..1 positions of the tempo dialog's
 * bars. Pitch moves in semitones, -12 to +12 with 0 in the middle; speed runs 0.5x to 1x over
 * the left half of the bar and 1x to 2x over the right half.
 */
public final class VolumeUtils {
    private VolumeUtils() {
    }

    /**
     * The bar position of a pitch factor.
     */
    public static float left(float pitch) {
        if (pitch <= 0) {
            return 0.5f;
        }
        double semitones = 12 * Math.log(pitch) / Math.log(2);
        return clamp((float) ((semitones + 12) / 24));
    }

    /**
     * The bar position of a speed factor.
     */
    public static float right(float speed) {
        if (speed <= 1f) {
            return clamp(speed - 0.5f);
        }
        return clamp(0.5f + (speed - 1f) / 2f);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Sent through AudioController when pitch or speed changed: both bar positions and which of
     * them changed.
     */
    public static class VolumeChangeEvent {
        private final float pitchFraction;
        private final float speedFraction;
        private final int changed;

        public VolumeChangeEvent(float pitchFraction, float speedFraction, int changed) {
            this.pitchFraction = pitchFraction;
            this.speedFraction = speedFraction;
            this.changed = changed;
        }
    }
}
