package lrc;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.AppContext;

import media.plus.music.musicplayer.R;

/**
 * Walks folders for the lyric file browser. Folders are listed off the main thread, and the
 * listener hears on the main thread when one is shown. The root lists the storage volumes: the
 * first is the device's own storage, any others are removable cards.
 */
public class LrcScanner {

    private static final String APP_DATA_DIR = "/Android/data/";

    private final LrcItemFactory factory;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Scroll positions (adapter position, pixel offset) saved on the way down, one per level.
     */
    private final Deque<int[]> scrollPositions = new ArrayDeque<>();
    private LrcScanListener listener;
    private LrcDirectory currentDirectory;
    /**
     * Counts openDirectory calls, so only the latest listing is shown.
     */
    private int openCount;
    private boolean released;

    public LrcScanner(LrcItemFactory factory) {
        this.factory = factory;
    }

    public void setDirectoryListener(LrcScanListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the root.
     */
    public void start() {
        openDirectory(new LrcDirectory(null), false);
    }

    public LrcDirectory getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * Lists dir again and shows it, even when it is already shown.
     */
    public void openDirectory(final LrcDirectory dir, final boolean restoreScrollPosition) {
        if (released || dir == null) {
            return;
        }
        final int count = ++openCount;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<LrcItem> children = dir.isRoot() ? listVolumes(dir) : listFolder(dir);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || count != openCount) {
                            return;
                        }
                        dir.setChildren(children);
                        currentDirectory = dir;
                        if (listener != null) {
                            listener.onDirectoryChanged(dir, restoreScrollPosition);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the parent of the folder shown; false when the root is shown, so there is nothing
     * above.
     */
    public boolean navigateUp() {
        if (currentDirectory == null || currentDirectory.isRoot()) {
            return false;
        }
        openDirectory(currentDirectory.getParent(), true);
        return true;
    }

    /**
     * Remembers where the list is scrolled, before a subfolder is opened.
     */
    public void saveScrollPosition(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(position);
        int offset = first == null ? 0 : first.getTop() - layoutManager.getPaddingTop();
        scrollPositions.push(new int[]{Math.max(position, 0), offset});
    }

    /**
     * Scrolls the list back to the last saved position and forgets it.
     */
    public void restoreScrollPosition(LinearLayoutManager layoutManager) {
        int[] saved = scrollPositions.poll();
        if (saved != null) {
            layoutManager.scrollToPositionWithOffset(saved[0], saved[1]);
        }
    }

    /**
     * Stops listing; no listener call follows.
     */
    public void release() {
        released = true;
        listener = null;
        executor.shutdownNow();
    }

    private List<LrcItem> listVolumes(LrcDirectory root) {
        Context context = AppContext.getInstance().getContext();
        List<String> volumes = new ArrayList<>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // Each app folder looks like <volume>/Android/data/<package>/files.
            String path = dir == null ? null : dir.getAbsolutePath();
            int index = path == null ? -1 : path.indexOf(APP_DATA_DIR);
            if (index > 0) {
                volumes.add(path.substring(0, index));
            }
        }
        if (volumes.isEmpty()) {
            volumes.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        List<LrcItem> items = new ArrayList<>();
        for (int i = 0; i < volumes.size(); i++) {
            LrcDirectory volume = new LrcDirectory(root);
            boolean primary = i == 0;
            volume.setName(context.getString(primary ? R.string.lrc_storage_internal : R.string.lrc_storage_card));
            volume.setPath(volumes.get(i));
            volume.setIconResId(primary ? R.drawable.ic_lrc_storage_internal : R.drawable.ic_lrc_storage_card);
            items.add(volume);
        }
        return items;
    }

    /**
     * The entries the factory accepts, folders first, each group by name ignoring case.
     */
    private List<LrcItem> listFolder(LrcDirectory dir) {
        List<LrcItem> items = new ArrayList<>();
        File[] files = new File(dir.getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                LrcItem item = factory.createItem(dir, file);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        Collections.sort(items, new Comparator<LrcItem>() {
            @Override
            public int compare(LrcItem o1, LrcItem o2) {
                if (o1.isDirectory() != o2.isDirectory()) {
                    return o1.isDirectory() ? -1 : 1;
                }
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return items;
    }
}
