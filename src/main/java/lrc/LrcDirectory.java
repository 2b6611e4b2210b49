package lrc;

import java.util.Collections;
import java.util.List;

/**
 * A folder of the lyric file browser, with its entries as last listed. The root has no parent and
 * lists the storage volumes, which carry their own icons.
 */
public class LrcDirectory extends LrcItem {

    private List<LrcItem> children = Collections.emptyList();
    private int iconResId;

    public LrcDirectory(LrcDirectory parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    public boolean isRoot() {
        return getParent() == null;
    }

    public List<LrcItem> getChildren() {
        return children;
    }

    void setChildren(List<LrcItem> children) {
        this.children = children;
    }

    /**
     * The icon drawn for this folder, or 0 for the generic folder icon.
     */
    public int getIconResId() {
        return iconResId;
    }

    void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
