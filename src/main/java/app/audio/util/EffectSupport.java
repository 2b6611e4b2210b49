package app.audio.util;

import android.media.audiofx.AudioEffect;
import android.os.Build;

import java.util.UUID;

import common.AppLog;

/**
 * Tells which audio effects the device offers. The platform is asked once; later calls read the
 * kept list.
 */
public final class EffectSupport {

    private static AudioEffect.Descriptor[] descriptors;

    private EffectSupport() {
    }

    /**
     * True when the device has an effect of the given type, e.g.
     * AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER. A failed query counts as no effects.
     */
    public static synchronized boolean isSupported(UUID type) {
        if (descriptors == null) {
            try {
                descriptors = AudioEffect.queryEffects();
            } catch (Throwable e) {
                AppLog.logError("EffectSupport", e);
            }
            if (descriptors == null) {
                descriptors = new AudioEffect.Descriptor[0];
            }
        }
        for (AudioEffect.Descriptor descriptor : descriptors) {
            if (descriptor != null && type.equals(descriptor.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the device can run the given equalizer type: types 1 and 2 need DynamicsProcessing
     * (Android 9 or later), any other type the platform Equalizer.
     */
    public static boolean isSupported(int equalizerType) {
        if (equalizerType == 1 || equalizerType == 2) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && isSupported(AudioEffect.EFFECT_TYPE_DYNAMICS_PROCESSING);
        }
        return isSupported(AudioEffect.EFFECT_TYPE_EQUALIZER);
    }
}
