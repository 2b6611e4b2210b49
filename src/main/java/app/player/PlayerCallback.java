/*
 * Events a PlayerCore reports to its owner: loaded, ended with an error code, and seek finished.
 */
package app.player;

import com.prisario.music.entity.Music;

public interface PlayerCallback {
    void onPrepared(Music music, int duration);

    void onPlayEnded(Music music, int error);

    void onSeekCompleted(Music music);
}
