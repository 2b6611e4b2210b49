/*
 * Notifications that BassPlayer's handler delivers on the main thread: progress, completion, track
 * switch and playing-state changes.
 */
package app.player;

import com.prisario.music.entity.Music;

public interface PlayerListener {
    void onProgress(int progress, int duration);

    void onPlayComplete(CompleteInfo info);

    void onMusicSwitched(Music music);

    void onPlayingChanged(boolean isPlaying);

}
