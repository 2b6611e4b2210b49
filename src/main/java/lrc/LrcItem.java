package lrc;

/**
 * An entry of the lyric file browser: a folder or a lyric file, with its name and absolute path.
 */
public abstract class LrcItem {

    private final LrcDirectory parent;
    private String name;
    private String path;

    protected LrcItem(LrcDirectory parent) {
        this.parent = parent;
    }

    /**
     * The folder listing this entry; null for the root.
     */
    public LrcDirectory getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public abstract boolean isDirectory();
}
