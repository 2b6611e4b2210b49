/*
 * Immutable wrapper around one Music instance, set at construction and returned unchanged by
 * getMusic.
 */
package app.datamodel;

import com.prisario.music.entity.Music;

public class MusicHolder {
    private final Music music;

    public MusicHolder(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
