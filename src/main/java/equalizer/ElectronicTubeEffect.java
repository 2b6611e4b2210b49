/*
 * Index-0 preset that the factory also falls back to; it turns the equalizer on and supplies two
 * ten-band tables, one chosen in PresetEffect.attach by equalizer type.
 */
package equalizer;

import android.content.Context;

import media.plus.music.musicplayer.R;

class ElectronicTubeEffect extends PresetEffect {

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getName2(Context context) {
        return context.getString(R.string.equalizer_effect_electronic_tube);
    }

    @Override
    protected int[] getBandLevels() {
        return new int[]{0, 800, 0, 700, 0, 300, 0, 600, 0, 0};
    }

    @Override
    protected int[] getAltBandLevels() {
        return new int[]{840, 723, 316, 590, 0, 0, 0, 0, 0, 0};
    }

    @Override
    protected boolean isEqualizerOn() {
        return true;
    }
}
