package app.audio.util;

/**
 * Audio defaults that depend on the device.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    /**
     * The equalizer type to use until the user picks one: the ten-band type 1 where the device
     * offers DynamicsProcessing, else the five-band type 0.
     */
    public static int defaultEqualizerType() {
        return EffectSupport.isSupported(1) ? 1 : 0;
    }
}
