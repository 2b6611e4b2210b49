package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A lyric file on disk: its file name, e.g. "song.lrc", and its absolute path.
 */
public class LyricFile implements Parcelable {

    private String name;
    private String path;

    public LyricFile() {
    }

    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The folder holding the file, e.g. "/sdcard/Lyrics" for "/sdcard/Lyrics/song.lrc"; null when
     * the path is null or has no folder part.
     */
    public String getDirectory() {
        return path == null ? null : new File(path).getParent();
    }

    /**
     * The second line shown under the name in lists: the folder holding the file.
     */
    public String getSubtitle() {
        return getDirectory();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
