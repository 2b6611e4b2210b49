package folder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.database.BackgroundTasks;

import common.MainThreadExecutor;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * Browses the device's folders for a picker: the root lists the storage volumes, and each opened
 * folder is listed once, off the main thread, through the ItemFactory (sorted by name). The
 * listener hears which directory is shown.
 */
public class FolderScanner {

    /**
     * Asked before a listed folder is opened; returns true when it dealt with the folder itself,
     * so the folder is not opened.
     */
    public interface EmptyFolderHandler {
        boolean handle(FolderDirectory parent, FolderDirectory folder);
    }

    private final ItemFactory factory;
    private FolderScanListener listener;
    private EmptyFolderHandler emptyFolderHandler;
    private Activity host;
    private FolderDirectory current;
    private boolean released;
    private int requests;

    public FolderScanner(ItemFactory factory) {
        this.factory = factory;
    }

    public void setListener(FolderScanListener listener) {
        this.listener = listener;
    }

    public void setEmptyFolderHandler(EmptyFolderHandler emptyFolderHandler) {
        this.emptyFolderHandler = emptyFolderHandler;
    }

    /**
     * The activity showing the listings; a listing that finishes once it is finishing is dropped.
     */
    public void setStateListener(Activity host) {
        this.host = host;
    }

    /**
     * Shows the root: the storage volumes, the primary one first.
     */
    public void open() {
        Context context = host.getApplicationContext();
        FolderDirectory root = new FolderDirectory(null);
        List<FolderItem> volumes = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/");
            if (index > 0) {
                path = path.substring(0, index);
            }
            boolean primary = volumes.isEmpty();
            FolderDirectory volume = new FolderDirectory(root);
            volume.setName(context.getString(primary ? R.string.lrc_storage_internal : R.string.lrc_storage_card));
            volume.setPath(path);
            volume.setIcon(primary ? R.drawable.ic_lrc_storage_internal : R.drawable.ic_lrc_storage_card);
            volumes.add(volume);
        }
        root.setChildren(volumes);
        show(root, true);
    }

    /**
     * Opens the folder once it is listed: at once when it was listed before and reload is false,
     * otherwise after listing it anew. The empty-folder handler may keep it from opening.
     */
    public void openFolder(final FolderDirectory folder, boolean reload) {
        if (folder.getChildren() != null && !reload) {
            onListed(folder);
            return;
        }
        final int request = ++requests;
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final List<FolderItem> children = list(folder);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || request != requests || (host != null && host.isFinishing())) {
                            return;
                        }
                        folder.setChildren(children);
                        onListed(folder);
                    }
                });
            }
        });
    }

    private void onListed(FolderDirectory folder) {
        if (folder == current) {
            show(folder, false);
        } else if (emptyFolderHandler == null || !emptyFolderHandler.handle(folder.getParent(), folder)) {
            show(folder, true);
        }
    }

    /**
     * Shows the parent of the shown folder. Returns false at the root, where there is none.
     */
    public boolean navigateUp() {
        if (current == null || current.isRoot()) {
            return false;
        }
        show(current.getParent(), true);
        return true;
    }

    private void show(FolderDirectory directory, boolean changed) {
        requests++;
        current = directory;
        if (listener != null) {
            listener.onPathUpdated(directory, changed);
        }
    }

    /**
     * Keeps where the list of the shown folder is scrolled, to return there later.
     */
    public void saveScrollState(LinearLayoutManager layoutManager) {
        if (current == null) {
            return;
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(position);
        int offset = first == null ? 0 : first.getTop() - layoutManager.getPaddingTop();
        current.setScrollState(Math.max(position, 0), offset);
    }

    /**
     * Moves the list to the shown folder's kept place: the top for a folder never scrolled.
     */
    public void scrollToTop(LinearLayoutManager layoutManager) {
        if (current != null) {
            layoutManager.scrollToPositionWithOffset(current.getScrollPosition(), current.getScrollOffset());
        }
    }

    /**
     * Stops delivering listings; the scanner is not used again.
     */
    public void release() {
        released = true;
        listener = null;
    }

    private List<FolderItem> list(FolderDirectory folder) {
        List<FolderItem> children = new ArrayList<>();
        File[] files = folder.getPath() == null ? null : new File(folder.getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                FolderItem item = factory.create(folder, file);
                if (item != null) {
                    children.add(item);
                }
            }
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(children, (a, b) -> collator.compare(a.getName(), b.getName()));
        return children;
    }
}
