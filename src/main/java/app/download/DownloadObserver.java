package app.download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the listeners that follow downloads by url, such as list rows showing a download started
 * elsewhere. Listeners are held weakly, so a row that is gone stops being told.
 */
public final class DownloadObserver {

    private static final Map<DownloadListener, String> OBSERVERS = new WeakHashMap<>();

    private DownloadObserver() {
    }

    /**
     * Lets the listener follow the download of path; it stops following the url it followed before.
     */
    public static synchronized void addObserver(String path, DownloadListener listener) {
        OBSERVERS.put(listener, path);
    }

    /**
     * The listeners now following path.
     */
    public static synchronized List<DownloadListener> getObservers(String path) {
        List<DownloadListener> result = new ArrayList<>();
        Iterator<Map.Entry<DownloadListener, String>> iterator = OBSERVERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DownloadListener, String> entry = iterator.next();
            if (path.equals(entry.getValue()) && entry.getKey() != null) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
