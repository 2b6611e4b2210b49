package factory;

import app.audio.effect.AudioEffectBase;
import app.audio.effect.BasicAudioEffects;
import app.audio.effect.ExtendedAudioEffects;
import app.audio.effect.PresetAudioEffects;

/**
 * Builds the effect implementation for an equalizer type. Type 1 is the ten-band DynamicsProcessing
 * equalizer beside the platform bass boost, virtualizer, reverb and loudness effects; type 2 does
 * everything through one DynamicsProcessing instance; any other type is the five-band platform
 * Equalizer with the platform effects.
 */
public final class EffectFactory {

    private EffectFactory() {
    }

    public static AudioEffectBase create(int type) {
        if (type == 1) {
            return new BasicAudioEffects();
        } else if (type == 2) {
            return new ExtendedAudioEffects();
        }
        return new PresetAudioEffects();
    }
}
