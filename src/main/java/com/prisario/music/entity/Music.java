package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One song of the library: a row of the music table. Two songs are equal when their ids are;
 * sourceId tells apart copies of one song that were added to the queue more than once.
 */
public class Music implements Parcelable {

    private static final AtomicInteger SOURCE_IDS = new AtomicInteger();

    private int id = -1;
    private int sourceId;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String genre;
    private int year;
    private int track;
    private int duration;
    private long size;
    private long dateAdded;
    private long dateModified;
    private String path;
    private String lyricPath;
    private int lyricOffset;
    private String albumPic;
    private boolean favorite;
    private int playCount;
    private long playTime;
    private int bitrate = -1;
    private int sampleRate = -1;
    private long mediaId;
    private int status = 1;
    private long deleteTime;
    private boolean hidden;

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    /**
     * The placeholder for "no song": id -1 and no path.
     */
    public static Music empty() {
        return new Music();
    }

    public Music copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Takes every value of another song but keeps this entry's own sourceId, so a queue entry can
     * be refreshed in place.
     */
    public void copyFrom(Music other) {
        id = other.id;
        title = other.title;
        artist = other.artist;
        album = other.album;
        albumId = other.albumId;
        genre = other.genre;
        year = other.year;
        track = other.track;
        duration = other.duration;
        size = other.size;
        dateAdded = other.dateAdded;
        dateModified = other.dateModified;
        path = other.path;
        lyricPath = other.lyricPath;
        lyricOffset = other.lyricOffset;
        albumPic = other.albumPic;
        favorite = other.favorite;
        playCount = other.playCount;
        playTime = other.playTime;
        bitrate = other.bitrate;
        sampleRate = other.sampleRate;
        mediaId = other.mediaId;
        status = other.status;
        deleteTime = other.deleteTime;
        hidden = other.hidden;
    }

    /**
     * A copy that the queue holds as its own entry, apart from other copies of the same song.
     */
    public Music copyToQueue() {
        Music music = copy();
        music.sourceId = SOURCE_IDS.incrementAndGet();
        return music;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * The track number within its album; 0 when unknown.
     */
    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * When the song joined the library, in milliseconds (MediaStore gives seconds).
     */
    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /**
     * Bits per second; -1 until MusicAnalyzer has read the file.
     */
    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Hz; -1 until MusicAnalyzer has read the file.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * The MediaStore audio id the scan read this song from; 0 for a file found otherwise.
     */
    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * 1 while the song is in the library, 0 once the user removed it from the library (it is then
     * listed in the deleted set -15, to restore or to delete for good), 2 once its file was
     * deleted.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * When the song was removed from the library or its file deleted, in milliseconds.
     */
    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * True when the user hid this song (set -18); ActivityMusicDirectory also marks songs of a
     * hidden folder with it.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * A song of the library, as opposed to the "no song" placeholder.
     */
    public boolean isAvailable() {
        return id > 0;
    }

    public boolean isFromMediaStore() {
        return mediaId > 0;
    }

    /**
     * A song with a known length can be sought.
     */
    public boolean isSeekable() {
        return duration > 0;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Music && ((Music) o).id == id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title=" + title + ", path=" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sourceId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeInt(track);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeString(path);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeString(albumPic);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(playCount);
        dest.writeLong(playTime);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeLong(mediaId);
        dest.writeInt(status);
        dest.writeLong(deleteTime);
        dest.writeInt(hidden ? 1 : 0);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            Music music = new Music(in.readInt());
            music.sourceId = in.readInt();
            music.title = in.readString();
            music.artist = in.readString();
            music.album = in.readString();
            music.albumId = in.readLong();
            music.genre = in.readString();
            music.year = in.readInt();
            music.track = in.readInt();
            music.duration = in.readInt();
            music.size = in.readLong();
            music.dateAdded = in.readLong();
            music.dateModified = in.readLong();
            music.path = in.readString();
            music.lyricPath = in.readString();
            music.lyricOffset = in.readInt();
            music.albumPic = in.readString();
            music.favorite = in.readInt() == 1;
            music.playCount = in.readInt();
            music.playTime = in.readLong();
            music.bitrate = in.readInt();
            music.sampleRate = in.readInt();
            music.mediaId = in.readLong();
            music.status = in.readInt();
            music.deleteTime = in.readLong();
            music.hidden = in.readInt() == 1;
            return music;
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
