package folder;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A folder of the folder browser, with its listed children (subfolders first, then songs), the
 * counts shown on its row once known, and the scroll state of its list to return to.
 */
public class MusicDirectory extends DirectoryItem {

    private final String name;
    private final String path;
    private final int iconRes;
    private volatile List<DirectoryItem> children = Collections.emptyList();
    private int musicCount = -1;
    private int childCount = -1;
    private int scrollPosition;
    private int scrollOffset;

    /**
     * iconRes 0 means the default folder icon.
     */
    public MusicDirectory(MusicDirectory parent, String name, String path, int iconRes) {
        super(parent);
        this.name = name;
        this.path = path;
        this.iconRes = iconRes;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Absolute folder path without trailing '/'; null for the root.
     */
    public String getPath() {
        return path;
    }

    public int getIconRes() {
        return iconRes;
    }

    public List<DirectoryItem> getChildren() {
        return children;
    }

    /**
     * Replaces the list as a whole, so a list already handed to an adapter never changes.
     */
    void setChildren(List<DirectoryItem> children) {
        this.children = children;
    }

    /**
     * The songs listed directly in this directory, in list order, as a new list the caller may
     * change. If music is not among them any more, the list holds just music.
     */
    public List<Music> getMusicList(Music music) {
        List<Music> musics = new ArrayList<>();
        for (DirectoryItem item : children) {
            if (!item.isDirectory()) {
                musics.add(((MusicItem) item).getMusic());
            }
        }
        if (!musics.contains(music)) {
            musics.clear();
            musics.add(music);
        }
        return musics;
    }

    /**
     * Whether the counts have been filled in (DirectoryLoader.updateChildren).
     */
    public boolean hasCount() {
        return musicCount >= 0;
    }

    /**
     * Songs in this folder and all folders below it.
     */
    public int getMusicCount() {
        return musicCount;
    }

    /**
     * Rows the folder lists: its subfolders that hold songs plus its own songs.
     */
    public int getChildCount() {
        return childCount;
    }

    void setCounts(int musicCount, int childCount) {
        this.musicCount = musicCount;
        this.childCount = childCount;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }
}
