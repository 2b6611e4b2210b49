package app.main;

import com.prisario.music.entity.Music;

/**
 * Holds which songs of a list are selected, for adapters that show and toggle the selection.
 */
public interface MusicSelector {

    boolean isSelected(Music music);

    void setSelected(Music music, boolean selected);
}
