package app.duplicate;

import com.prisario.music.entity.Music;

import java.util.List;

/**
 * Songs whose files hold the same audio data. The first song stands for the group; the list row
 * shows the songs under it while the group is expanded.
 */
public class DuplicateGroup {

    private final List<Music> musics;
    private boolean expanded = true;

    public DuplicateGroup(List<Music> musics) {
        this.musics = musics;
    }

    public Music getMusic() {
        return musics.get(0);
    }

    public int getChildCount() {
        return musics.size();
    }

    public Music getChild(int position) {
        return musics.get(position);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
