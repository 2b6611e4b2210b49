package loader;

import android.util.LruCache;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.lyric.LyricHelper;
import app.lyric.LyricLoadListener;
import app.lyric.LyricParser;
import app.lyric.LyricRequest;
import app.lyric.LyricWriter;

import common.AppContext;
import common.FileUtil;
import common.MainThreadExecutor;

import lrc.LyricInfo;

/**
 * Loads the lyric of a track off the main thread, one request at a time, and hands the result to
 * its listeners on the main thread. Requests from the screen on top are loaded first, equal
 * requests share one load, and recent results are kept in memory.
 */
public class LyricLoader {

    /**
     * Answer from the memory cache when it holds the request.
     */
    public static final int FLAG_READ_CACHE = 1;
    /**
     * Keep the result in the memory cache.
     */
    public static final int FLAG_WRITE_CACHE = 2;
    /**
     * For a track without a lyric file, look for one on disk and store what was found, or a
     * "NONE<time>" marker that holds off the next look for an hour.
     */
    public static final int FLAG_SEARCH = 4;

    private static volatile LyricLoader instance;

    private final LruCache<LyricRequest, LyricInfo> cache = new LruCache<>(10);
    private final LinkedList<Task> queue = new LinkedList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The task being loaded, guarded by queue.
     */
    private Task running;

    private LyricLoader() {
    }

    public static LyricLoader getInstance() {
        if (instance == null) {
            synchronized (LyricLoader.class) {
                if (instance == null) {
                    instance = new LyricLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Call on the main thread. The listener hears onLoadStart at once, then onLyricResult: at once
     * from the cache, or later from the worker. flags combine the FLAG_ values.
     */
    public void load(LyricRequest request, int flags, LyricLoadListener listener) {
        listener.onLoadStart(request);
        if ((flags & FLAG_READ_CACHE) != 0) {
            LyricInfo cached = cache.get(request);
            if (cached != null) {
                listener.onLyricResult(request, copyOf(cached));
                return;
            }
        }
        boolean urgent = listener.isAvailable(AppContext.getInstance().getTopActivity());
        synchronized (queue) {
            Task task = findTask(request, flags);
            if (task != null) {
                if (!task.listeners.contains(listener)) {
                    task.listeners.add(listener);
                }
                if (urgent && queue.remove(task)) {
                    queue.addFirst(task);
                }
                return;
            }
            task = new Task(request, flags, listener);
            if (urgent) {
                queue.addFirst(task);
            } else {
                queue.addLast(task);
            }
        }
        executor.execute(this::runNext);
    }

    /**
     * Drops the cached result of the request, so the next load reads the lyric again.
     */
    public void remove(LyricRequest request) {
        cache.remove(request);
    }

    private Task findTask(LyricRequest request, int flags) {
        if (running != null && running.flags == flags && running.request.equals(request)) {
            return running;
        }
        for (Task task : queue) {
            if (task.flags == flags && task.request.equals(request)) {
                return task;
            }
        }
        return null;
    }

    private void runNext() {
        Task task;
        List<LyricLoadListener> listeners;
        synchronized (queue) {
            task = queue.pollFirst();
            if (task == null) {
                return;
            }
            running = task;
            listeners = new ArrayList<>(task.listeners);
        }
        // Nothing is read when no listener wants this track any more.
        boolean wanted = false;
        for (LyricLoadListener listener : listeners) {
            wanted |= listener.shouldLoad(task.request);
        }
        boolean searched = false;
        String foundPath = null;
        LyricInfo lyricInfo = null;
        if (wanted) {
            String lyricPath = task.request.getLyricPath();
            boolean hasFile = lyricPath != null && !lyricPath.startsWith("NONE");
            if (!hasFile && (task.flags & FLAG_SEARCH) != 0 && task.request.canRetry()) {
                searched = true;
                foundPath = searchLyricFile(task.request);
                lyricPath = foundPath;
                hasFile = foundPath != null;
            }
            lyricInfo = hasFile ? LyricParser.parseLyricFile(lyricPath) : LyricParser.createEmptyLyric(2);
        }
        boolean joined;
        synchronized (queue) {
            running = null;
            joined = !wanted && task.listeners.size() > listeners.size();
            if (joined) {
                queue.addFirst(task);
            }
            listeners = new ArrayList<>(task.listeners);
        }
        if (joined) {
            executor.execute(this::runNext);
        }
        if (lyricInfo == null) {
            return;
        }
        if ((task.flags & FLAG_WRITE_CACHE) != 0) {
            cache.put(task.request, lyricInfo);
        }
        final LyricInfo result = lyricInfo;
        final LyricRequest request = task.request;
        final List<LyricLoadListener> receivers = listeners;
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (LyricLoadListener listener : receivers) {
                    listener.onLyricResult(request, copyOf(result));
                }
            }
        });
        if (searched) {
            saveSearchResult(request, foundPath);
        }
    }

    /**
     * The first lyric file named exactly like the audio file or the title, ignoring case.
     */
    private String searchLyricFile(LyricRequest request) {
        String baseName = toLowerCase(FileUtil.getBaseName(request.getMusicPath()));
        String title = toLowerCase(request.getMusicTitle());
        for (LyricFile lyricFile : LyricWriter.findLyrics(request.getMusicPath(), request.getMusicTitle())) {
            String name = toLowerCase(FileUtil.getBaseName(lyricFile.getPath()));
            if ((!baseName.isEmpty() && name.equals(baseName)) || (!title.isEmpty() && name.equals(title))) {
                return lyricFile.getPath();
            }
        }
        return null;
    }

    /**
     * Stores the found path, or "NONE" with the current time, for tracks of the library.
     */
    private void saveSearchResult(LyricRequest request, String foundPath) {
        if (request.getMusicId() == -1) {
            return;
        }
        final String lyricPath = foundPath != null ? foundPath : "NONE" + System.currentTimeMillis();
        final Music music = new Music(request.getMusicId());
        music.setPath(request.getMusicPath());
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LyricHelper.updateLyricPath(music, lyricPath);
            }
        });
    }

    private static String toLowerCase(String s) {
        return s == null ? "" : s.toLowerCase(Locale.getDefault());
    }

    /**
     * Each listener gets its own LyricInfo over the same lines, so their line indexes don't mix.
     */
    private static LyricInfo copyOf(LyricInfo lyricInfo) {
        LyricInfo copy = new LyricInfo(lyricInfo.getSource());
        copy.setResult(lyricInfo.getType(), lyricInfo.getLines());
        return copy;
    }

    private static class Task {
        final LyricRequest request;
        final int flags;
        final List<LyricLoadListener> listeners = new ArrayList<>();

        Task(LyricRequest request, int flags, LyricLoadListener listener) {
            this.request = request;
            this.flags = flags;
            listeners.add(listener);
        }
    }
}
