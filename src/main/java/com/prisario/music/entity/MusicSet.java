package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A group of songs. The id tells the kind: 1 favourites, above 1 a user playlist, -1 all songs,
 * -2 recently played, -3 recently added, -4 an artist, -5 an album, -6 a folder, -8 a genre,
 * -9 the play queue, -11 most played, -14 hidden folders, -15 songs removed from the library, -16
 * the folder tree, -18 hidden songs. An artist, album, genre or folder set is named by its artist,
 * album, genre or folder path; an album set that carries an artist holds that artist's songs only.
 */
public class MusicSet implements Parcelable {

    private int id;
    private String name;
    private int musicCount;
    private int albumCount;
    private long albumId;
    private String albumNetPath;
    private String des;
    private String artist;
    private String path;
    private String genre;
    private int year;
    private int sort;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    /**
     * The set the player falls back to: all songs.
     */
    public static MusicSet createDefault() {
        return new MusicSet(-1);
    }

    /**
     * Artist, album, genre and folder sets: one of many sets that share their id.
     */
    private boolean isNamedById() {
        return id == -4 || id == -5 || id == -6 || id == -8;
    }

    public MusicSet copy() {
        MusicSet set = new MusicSet();
        set.copyFrom(this);
        return set;
    }

    public void copyFrom(MusicSet other) {
        id = other.id;
        name = other.name;
        musicCount = other.musicCount;
        albumCount = other.albumCount;
        albumId = other.albumId;
        albumNetPath = other.albumNetPath;
        des = other.des;
        artist = other.artist;
        path = other.path;
        genre = other.genre;
        year = other.year;
        sort = other.sort;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * The picture chosen for the set (a file path or an image URL); null for none.
     */
    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * The artist of an album set.
     */
    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * The folder of a folder set (-6) or hidden folder set (-14).
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The genre of an album set.
     */
    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * The year of an album set; 0 when unknown.
     */
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Sets with equal ids are equal, but artist, album, genre and folder sets also need equal
     * names, and album sets equal artists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        return id == other.id && (!isNamedById() || Objects.equals(name, other.name))
                && (id != -5 || Objects.equals(artist, other.artist));
    }

    @Override
    public int hashCode() {
        return isNamedById() ? Objects.hash(id, name) : id;
    }

    @Override
    public String toString() {
        return "MusicSet{id=" + id + ", name=" + name + ", count=" + musicCount + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeString(des);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeInt(sort);
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            MusicSet set = new MusicSet(in.readInt(), in.readString(), in.readInt());
            set.albumCount = in.readInt();
            set.albumId = in.readLong();
            set.albumNetPath = in.readString();
            set.des = in.readString();
            set.artist = in.readString();
            set.path = in.readString();
            set.genre = in.readString();
            set.year = in.readInt();
            set.sort = in.readInt();
            return set;
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
