package folder;

import java.util.List;

/**
 * A folder in a FolderScanner listing: its listed children (null until listed), an optional icon
 * and the scroll state of its list to come back to. The root has no parent and lists the storage
 * volumes.
 */
public class FolderDirectory extends FolderItem {

    private final FolderDirectory parent;
    private List<FolderItem> children;
    private int icon;
    private int scrollPosition;
    private int scrollOffset;

    public FolderDirectory(FolderDirectory parent) {
        this.parent = parent;
    }

    public FolderDirectory getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    /**
     * Songs are not counted in a folder listing.
     */
    @Override
    public int getMusicCount() {
        return 0;
    }

    @Override
    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * The number of listed children that are folders.
     */
    public int getSubfolderCount() {
        int count = 0;
        if (children != null) {
            for (FolderItem child : children) {
                if (child.isDirectory()) {
                    count++;
                }
            }
        }
        return count;
    }

    public List<FolderItem> getChildren() {
        return children;
    }

    public void setChildren(List<FolderItem> children) {
        this.children = children;
    }

    /**
     * A drawable resource for the row; 0 for the default folder icon.
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollState(int position, int offset) {
        this.scrollPosition = position;
        this.scrollOffset = offset;
    }
}
