package app.download;

/**
 * Told, on the main thread, how the download of a url goes. onFinish gets 0 when the file was
 * saved, 1 when the download failed, and 2 when the server no longer offers the file, which
 * calls for a newer version of the app.
 */
public interface DownloadListener {
    void onStart(String path);

    void onProgress(String path, long curr, long total);

    void onFinish(String path, int result);
}
