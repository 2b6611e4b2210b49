/*
 * Playback engine contract behind BassPlayer, implemented by MediaPlayerCore. setSpeedAndPitch
 * takes pitch first, and getState returns MediaPlayerCore's numeric states.
 */
package app.player;

import com.prisario.music.entity.Music;

import app.effect.PlayerVolume;

import common.Predicate;

public interface PlayerCore {
    boolean pause();

    boolean isPlaying();

    float getSpeed();

    void setAutoPlay(boolean autoPlay);

    void prepare(Music music, boolean prepareAsync);

    boolean play();

    void setSpeedAndPitch(float pitch, float speed);

    int getPosition();

    float getPitch();

    int getDuration();

    boolean isAutoPlay();

    void seekTo(int position);

    void applyEffect(Predicate<PlayerVolume> filter);

    void setListener(PlayerCallback listener);

    int getState();
}
