/*
 * Index-4 preset that enables the equalizer with two ten-band tables and leaves bass boost,
 * virtualizer and reverb at PresetEffect's off defaults.
 */
package equalizer;

import android.content.Context;

import media.plus.music.musicplayer.R;

class MagicSoundEffect extends PresetEffect {

    @Override
    public int getIndex() {
        return 4;
    }

    @Override
    public String getName2(Context context) {
        return context.getString(R.string.equalizer_effect_magic_sound);
    }

    @Override
    protected int[] getBandLevels() {
        return new int[]{0, 0, 0, 0, 0, 0, 0, 1500, 1200, 1200};
    }

    @Override
    protected int[] getAltBandLevels() {
        // Negative entries are allowed here; only the length of 10 is checked.
        return new int[]{-200, 0, 800, 900, 400, 0, 0, 0, 0, 0};
    }

    @Override
    protected boolean isEqualizerOn() {
        return true;
    }
}
