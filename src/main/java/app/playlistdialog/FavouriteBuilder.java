package app.playlistdialog;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a CommonDialog acts on: one song, a list of songs and/or a set. The setters return the
 * builder so the values can be chained.
 */
public class FavouriteBuilder implements MusicSetProvider {
    private Music music;
    private List<Music> musics;
    private MusicSet musicSet;

    public FavouriteBuilder setMusic(Music music) {
        this.music = music;
        return this;
    }

    public FavouriteBuilder setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public FavouriteBuilder setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * The songs given, or the one song, as a new list the caller may change; empty when there are
     * none.
     */
    public List<Music> getMusics() {
        if (musics != null) {
            return new ArrayList<>(musics);
        }
        return music != null ? new ArrayList<>(Collections.singletonList(music)) : new ArrayList<>();
    }

    @Override
    public MusicSet getMusicSet() {
        return musicSet;
    }
}
