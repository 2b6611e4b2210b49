package folder;

/**
 * One entry of a folder listing, with its name and absolute path.
 */
public abstract class FolderItem {

    private String name;
    private String path;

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

    /**
     * The songs this entry holds, when counted; 0 otherwise.
     */
    public abstract int getMusicCount();

    /**
     * The entries listed in this one; 0 before it is listed.
     */
    public abstract int getChildCount();
}
