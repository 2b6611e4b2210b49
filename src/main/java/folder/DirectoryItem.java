package folder;

/**
 * One row of the folder browser: a directory (MusicDirectory) or a song in one (MusicItem).
 */
public abstract class DirectoryItem {

    private final MusicDirectory parent;

    protected DirectoryItem(MusicDirectory parent) {
        this.parent = parent;
    }

    /**
     * The directory this item is listed in; null for the root.
     */
    public MusicDirectory getParent() {
        return parent;
    }

    public abstract boolean isDirectory();

    /**
     * The text of the row: the folder name or the song title.
     */
    public abstract String getName();
}
