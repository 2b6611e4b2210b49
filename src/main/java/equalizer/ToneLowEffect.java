/*
 * Index-2 preset that turns the equalizer on with two ten-band tables, one picked in
 * PresetEffect.attach by equalizer type, leaving the other effects at their off defaults.
 */
package equalizer;

import android.content.Context;

import media.plus.music.musicplayer.R;

class ToneLowEffect extends PresetEffect {

    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    public String getName2(Context context) {
        return context.getString(R.string.equalizer_effect_tone_low);
    }

    @Override
    protected int[] getBandLevels() {
        return new int[]{600, 600, 600, 1000, 600, 600, -300, -300, -300, -300};
    }

    @Override
    protected int[] getAltBandLevels() {
        return new int[]{1500, 1088, 743, -1122, -1122, 0, 0, 0, 0, 0};
    }

    @Override
    protected boolean isEqualizerOn() {
        return true;
    }

}
