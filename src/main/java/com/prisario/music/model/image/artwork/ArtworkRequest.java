package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * What ArtworkManageDialog changes the artwork of: a song or a set. A request from a menu is
 * saved to the library when a picture is chosen; a request from a tag editor is only handed back
 * to the editor (shouldSave false), which stores it with the other edits.
 */
public abstract class ArtworkRequest implements Parcelable {

    private final boolean save;
    private boolean allowFallback = true;
    private boolean allowDownload = true;

    ArtworkRequest(boolean save) {
        this.save = save;
    }

    ArtworkRequest(Parcel in) {
        save = in.readByte() != 0;
        allowFallback = in.readByte() != 0;
        allowDownload = in.readByte() != 0;
    }

    /**
     * A request that saves the song's new artwork.
     */
    public static ArtworkRequest fromMusic(Music music) {
        return new MusicArtworkRequest(music, true);
    }

    /**
     * A request that saves the set's new artwork.
     */
    public static ArtworkRequest fromSet(MusicSet set) {
        return new MusicSetArtworkRequest(set, true);
    }

    /**
     * A request whose picture only goes back to the song's tag editor.
     */
    public static ArtworkRequest forMusic(Music music) {
        return new MusicArtworkRequest(music, false);
    }

    /**
     * A request whose picture only goes back to the set's tag editor.
     */
    public static ArtworkRequest forSet(MusicSet set) {
        return new MusicSetArtworkRequest(set, false);
    }

    public boolean shouldSave() {
        return save;
    }

    public boolean isMusicRequest() {
        return this instanceof MusicArtworkRequest;
    }

    public boolean isMusicSetRequest() {
        return this instanceof MusicSetArtworkRequest;
    }

    /**
     * Whether the stored artwork of the album may be offered.
     */
    public void setAllowFallback(boolean allowFallback) {
        this.allowFallback = allowFallback;
    }

    /**
     * Whether searching the web for a picture may be offered.
     */
    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    /**
     * The artwork path in use before the change, or null.
     */
    public abstract String getArtworkPath();

    /**
     * Words for a web image search.
     */
    public abstract String getSearchText();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (save ? 1 : 0));
        dest.writeByte((byte) (allowFallback ? 1 : 0));
        dest.writeByte((byte) (allowDownload ? 1 : 0));
    }

    /**
     * Joins the non-empty parts with spaces.
     */
    static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }
}
