/*
 * Snapshot of a track's id, title, artist, file path and lyric path, taken when a lyric load is
 * requested and used to identify that load. Equality and hashing use only the music path and lyric
 * path. canRetry decides from the lyric path whether a new lookup may be made.
 */
package app.lyric;

import com.prisario.music.entity.Music;

import app.common.StringUtil;

public class LyricRequest {

    private int musicId;
    private String musicTitle;
    private String musicArtist;
    private String musicPath;
    private String lyricPath;
    private int state;

    public LyricRequest(Music music) {
        this.musicId = music.getId();
        this.musicTitle = music.getTitle();
        this.musicArtist = music.getArtist();
        this.musicPath = music.getPath();
        this.lyricPath = music.getLyricPath();
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public int getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public boolean canRetry() {
        return canRetryPath(lyricPath);
    }

    /**
     * A null path can always be retried, and any other path not starting with NONE never can. 4 is
     * the length of the NONE prefix, and a parsed time of 0 or less blocks retry.
     */
    public boolean canRetryPath(String path) {
        if (path != null) {
            // A "NONE" marker carries the time of the failed lookup; retry once it is over an hour old.
            if (path.startsWith("NONE")) {
                long lookupTime = LyricWriter.parseTime(path, 4);
                if (lookupTime <= 0 || System.currentTimeMillis() - lookupTime <= 3600000L) {
                    return false;
                }
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || LyricRequest.class != o.getClass()) {
            return false;
        } else {
            // Id, title, artist and state are ignored, so two requests for the same file and lyric
            // path are equal.
            LyricRequest request = (LyricRequest) o;
            return StringUtil.isEqual(this.musicPath, request.musicPath) && StringUtil.isEqual(this.lyricPath, request.lyricPath);
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals. With both null, the hash is (0 + 31) * 31 + 0 =
        // 961.
        return ((((this.musicPath == null ? 0 : this.musicPath.hashCode()) + 31) * 31) + (this.lyricPath == null ? 0 : this.lyricPath.hashCode()));
    }

    @Override
    public String toString() {
        return "LyricRequest{" +
                "musicId=" + musicId +
                ", musicTitle='" + musicTitle + '\'' +
                ", musicArtist='" + musicArtist + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", lyricPath='" + lyricPath + '\'' +
                ", state=" + state +
                '}';
    }
}
