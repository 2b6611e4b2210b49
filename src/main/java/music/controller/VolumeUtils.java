package music.controller;

import java.util.Locale;

/**
 * Converts the pitch and speed of playback to and from the 0..1 positions of the tempo dialog's
 * bars. Pitch moves in semitones, -12 to +12 with 0 in the middle; speed runs 0.5x to 1x over
 * the left half of the bar and 1x to 2x over the right half.
 */
public final class VolumeUtils {
    /** The event changed the pitch. */
    public static final int CHANGED_PITCH = 1;
    /** The event changed the speed. */
    public static final int CHANGED_SPEED = 2;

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

    public static float pitchValue(float fraction) {
        return (float) Math.pow(2, semitones(fraction) / 12.0);
    }

    public static float speedValue(float fraction) {
        fraction = clamp(fraction);
        return fraction <= 0.5f ? 0.5f + fraction : 1f + (fraction - 0.5f) * 2f;
    }

    /**
     * The pitch as signed semitones, e.g. "+3", "0" or "-2".
     */
    public static String formatPitch(float fraction) {
        int semitones = semitones(fraction);
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    /**
     * The speed with two decimals, e.g. "1.25".
     */
    public static String formatSpeed(float fraction) {
        return String.format(Locale.US, "%.2f", speedValue(fraction));
    }

    /**
     * The player's current pitch and speed, both marked as changed.
     */
    public static VolumeChangeEvent getState() {
        AudioController controller = AudioController.getInstance();
        return new VolumeChangeEvent(left(controller.getPitch()), right(controller.getSpeed()),
                CHANGED_PITCH | CHANGED_SPEED);
    }

    private static int semitones(float fraction) {
        return Math.round(clamp(fraction) * 24) - 12;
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

        public float pitchFraction() {
            return pitchFraction;
        }

        public float speedFraction() {
            return speedFraction;
        }

        public boolean hasPitchChanged() {
            return (changed & CHANGED_PITCH) != 0;
        }

        public boolean hasSpeedChanged() {
            return (changed & CHANGED_SPEED) != 0;
        }
    }
}
