package app.playlistdialog;

import com.prisario.music.entity.MusicSet;

/**
 * Gives a dialog item the set it acts on.
 */
public interface MusicSetProvider {

    /**
     * The set, or null when the item acts on songs alone.
     */
    MusicSet getMusicSet();
}
