/*
 * Ties an artwork request to one song. The song's album picture is the artwork in use, and its
 * artist and album form the web search words. The song travels in the parcel after the flags that
 * the base class writes.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.Music;

/**
 * Artwork request for one song.
 */
public class MusicArtworkRequest extends ArtworkRequest {

    private final Music music;

    MusicArtworkRequest(Music music, boolean save) {
        super(save);
        this.music = music;
    }

    private MusicArtworkRequest(Parcel in) {
        super(in);
        // Must read in the order writeToParcel writes: the base flags first, then the song.
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public String getArtworkPath() {
        return music.getAlbumPic();
    }

    /**
     * The song's artist and album, e.g. "Queen A Night at the Opera".
     */
    @Override
    public String getSearchText() {
        // join skips null or blank parts, so a song with no album gives only the artist.
        return join(music.getArtist(), music.getAlbum());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(music, flags);
    }

    public static final Creator<MusicArtworkRequest> CREATOR = new Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel in) {
            return new MusicArtworkRequest(in);
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };
}
