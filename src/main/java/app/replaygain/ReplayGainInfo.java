package app.replaygain;

/**
 * The replay-gain tags of one file, in dB. A gain the file does not carry is NaN.
 */
public class ReplayGainInfo {
    private float trackGain = Float.NaN;
    private float albumGain = Float.NaN;

    public float getTrackGain() {
        return trackGain;
    }

    public void setTrackGain(float trackGain) {
        this.trackGain = trackGain;
    }

    public float getAlbumGain() {
        return albumGain;
    }

    public void setAlbumGain(float albumGain) {
        this.albumGain = albumGain;
    }

    @Override
    public String toString() {
        return "ReplayGainInfo{track=" + trackGain + ", album=" + albumGain + '}';
    }
}
