/*
 * Downloads a theme picture on a background task and saves it under the last segment of its url in
 * the theme folder. Each observer of that url is told of the start, the progress and the finish on
 * the main thread. The RUNNING set, guarded by the class lock, makes a second request for a
 * running url join that download instead of starting another; getState reads the set under the
 * same lock. The file is written to a .tmp copy and renamed only when complete, and getState
 * reports any file at the local path as saved.
 */
package app.theme.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.database.BackgroundTasks;
import app.download.DownloadListener;
import app.download.DownloadObserver;

import common.AppContext;

/**
 * Downloads theme pictures over http into the app's theme folder. A picture's state is 0 when it
 * is not there, 2 while it downloads and 3 once it is saved.
 */
public final class DownloadUtils {

    /**
     * Urls whose download is running; read and changed only under the DownloadUtils class lock.
     */
    private static final Set<String> RUNNING = new HashSet<>();
    /**
     * Posts each listener call to the main thread, in the order the calls were made.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DownloadUtils() {
    }

    /**
     * Where the picture at url is kept once downloaded.
     */
    public static String toLocalPath(String url) {
        // The name is the text after the last slash, so a url ending in /sea.jpg is kept as
        // sea.jpg. A url ending in a slash has no name, so its hash code is used instead.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = String.valueOf(url.hashCode());
        }
        return new File(AppContext.getInstance().getThemeDir(), name).getAbsolutePath();
    }

    public static synchronized int getState(String url) {
        if (RUNNING.contains(url)) {
            return 2;
        }
        return new File(toLocalPath(url)).exists() ? 3 : 0;
    }

    /**
     * Starts downloading url unless it already runs. The listener and every observer of url are
     * told of the progress on the main thread.
     */
    public static void download(final String url, final DownloadListener listener) {
        // The listener is registered before the running check, so a caller for a url that is
        // already downloading still gets the rest of that download's events.
        DownloadObserver.addObserver(url, listener);
        synchronized (DownloadUtils.class) {
            if (!RUNNING.add(url)) {
                return;
            }
        }
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                notifyStart(url);
                int result = fetch(url);
                synchronized (DownloadUtils.class) {
                    // The url leaves RUNNING before onFinish is posted, so a listener that calls
                    // getState there sees 3 or 0, not 2.
                    RUNNING.remove(url);
                }
                notifyFinish(url, result);
            }
        });
    }

    /**
     * Returns 0 when saved, 2 when the server no longer has the file, 1 on any other failure.
     */
    private static int fetch(String url) {
        File target = new File(toLocalPath(url));
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 15 seconds. A timeout throws an IOException, which gives result 1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                return 2;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            // getContentLength returns -1 when the server sends no length; progress then reports
            // the bytes done as the total.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    notifyProgress(url, done, total > 0 ? total : done);
                }
            }
            // Only a complete download is renamed into place. The finally block deletes the temp
            // file, which no longer exists after a successful rename.
            return temp.renameTo(target) ? 0 : 1;
        } catch (IOException e) {
            return 1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            temp.delete();
        }
    }

    private static void notifyStart(final String url) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : DownloadObserver.getObservers(url)) {
                    listener.onStart(url);
                }
            }
        });
    }

    private static void notifyProgress(final String url, final long curr, final long total) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : DownloadObserver.getObservers(url)) {
                    listener.onProgress(url, curr, total);
                }
            }
        });
    }

    private static void notifyFinish(final String url, final int result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : DownloadObserver.getObservers(url)) {
                    listener.onFinish(url, result);
                }
            }
        });
    }
}
