package folder;

import com.prisario.music.entity.Music;

/**
 * A song listed in a directory of the folder browser.
 */
public class MusicItem extends DirectoryItem {

    private final Music music;

    public MusicItem(MusicDirectory parent, Music music) {
        super(parent);
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public String getName() {
        return music.getTitle();
    }
}
