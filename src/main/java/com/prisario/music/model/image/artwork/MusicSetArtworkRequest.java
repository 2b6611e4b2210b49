package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.MusicSet;

/**
 * Artwork request for a set. For an album, artist or genre set the picture can also be given to
 * every song of the set (apply all).
 */
public class MusicSetArtworkRequest extends ArtworkRequest {

    private final MusicSet musicSet;
    private boolean applyAll;

    MusicSetArtworkRequest(MusicSet musicSet, boolean save) {
        super(save);
        this.musicSet = musicSet;
    }

    private MusicSetArtworkRequest(Parcel in) {
        super(in);
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
        applyAll = in.readByte() != 0;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * Album (-5), artist (-4) and genre (-8) sets.
     */
    public boolean canApplyAll() {
        int id = musicSet.getId();
        return id == -5 || id == -4 || id == -8;
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    @Override
    public String getArtworkPath() {
        return musicSet.getAlbumNetPath();
    }

    /**
     * The set's name, preceded by the artist for an album.
     */
    @Override
    public String getSearchText() {
        return join(musicSet.getId() == -5 ? musicSet.getArtist() : null, musicSet.getName());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(musicSet, flags);
        dest.writeByte((byte) (applyAll ? 1 : 0));
    }

    public static final Creator<MusicSetArtworkRequest> CREATOR = new Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel in) {
            return new MusicSetArtworkRequest(in);
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };
}
