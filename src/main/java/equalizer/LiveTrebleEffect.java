package equalizer;

import android.content.Context;

import media.plus.music.musicplayer.R;

class LiveTrebleEffect extends PresetEffect {

    @Override
    public int getIndex() {
        return 5;
    }

    @Override
    public String getName2(Context context) {
        return context.getString(R.string.equalizer_effect_Live_treble);
    }

    @Override
    protected int[] getBandLevels() {
        // Ten levels, one per band, read when BandFormat.getEqualizerType() is 1. Any other length
        // makes attach throw.
        return new int[]{600, 1000, 800, 500, 600, 1200, 400, 500, 800, 1300};
    }

    @Override
    protected int[] getAltBandLevels() {
        // Alternative table used for any other preset count.
        return new int[]{0, 0, 0, 1200, 1200, 0, 0, 0, 0, 0};
    }

    @Override
    protected boolean isEqualizerOn() {
        return true;
    }
}
