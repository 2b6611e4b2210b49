/*
 * Carries one playback end from BassPlayer.onPlayEnded to PlayerListener.onPlayComplete. It holds
 * the track, the auto-play flag as wasPlaying, the fade controller's disabled flag as autoNext,
 * and an error code, all filled in by the static create factory.
 */
package app.player;

import com.prisario.music.entity.Music;

public class CompleteInfo {
    private boolean wasPlaying;

    private int error;
    private Music music;
    private boolean autoNext;

    public static CompleteInfo create(Music music, boolean wasPlaying, boolean autoNext, int error) {
        CompleteInfo info = new CompleteInfo();
        info.setWasPlaying(wasPlaying);
        info.setError(error);
        info.setMusic(music);
        info.setAutoNext(autoNext);
        return info;
    }

    public int getError() {
        return this.error;
    }

    public Music getMusic() {
        return this.music;
    }

    public boolean isAutoNext() {
        return this.autoNext;
    }

    /**
     * 0 means a normal completion; MediaPlayerCore reports 1 to 4 for failures.
     */
    public boolean hasError() {
        return this.error != 0;
    }

    public boolean isWasPlaying() {
        return this.wasPlaying;
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setWasPlaying(boolean wasPlaying) {
        this.wasPlaying = wasPlaying;
    }

    @Override
    public String toString() {
        return "CompleteInfo{isPlayingWhenComplete=" + this.wasPlaying + ", error=" + this.error + ", mMusic=" + this.music.getPath() + "}";
    }
}
