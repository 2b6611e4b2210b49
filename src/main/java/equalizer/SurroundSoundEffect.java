package equalizer;

import android.content.Context;

import media.plus.music.musicplayer.R;

/**
 * Virtualizer-only preset at strength 0.9. The equalizer stays off and the band tables keep the
 * defaults.
 */
class SurroundSoundEffect extends PresetEffect {

    @Override
    public int getIndex() {
        return 3;
    }

    @Override
    public String getName2(Context context) {
        return context.getString(R.string.equalizer_effect_surround_sound);
    }

    @Override
    protected float getVirtualizerStrength() {
        return 0.9f;
    }

    @Override
    protected boolean isVirtualizerOn() {
        return true;
    }
}
