/*
 * Runs HTTP tasks synchronously on the calling thread. execute drives an HttpTask through prepare,
 * getUrl and getCache. On a cache miss it opens, configures and connects a connection and hands it
 * to readResponse, and onError supplies the result when any step throws. The static load and
 * loadString helpers wrap a URL in an HttpRequest and pass it to execute.
 */
package httpload;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import common.AppLog;

/**
 * A minimal synchronous HTTP loader
 */
public class HttpLoader {

    public static <T> T load(String url, int connectTimeout, int readTimeout, ResponseParser<T> handler) {
        HttpRequest<T> request = new HttpRequest<>(url, connectTimeout, readTimeout, handler);
        return execute(request);
    }

    public static <T> T execute(HttpTask<T> task) {
        HttpURLConnection connection;
        T result = null;
        do {
            // Reset on each pass so the finally block disconnects only a connection opened in this
            // attempt, never one left from an earlier pass.
            connection = null;
            try {
                task.prepare();

                String url = task.getUrl();
                if (AppLog.debug) {
                    Log.i("GiftHttpManager", "loadDataFromUrl:" + url);
                }
                result = task.getCache();
                if (result == null) {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    task.configure(connection);
                    connection.connect();
                    result = task.readResponse(url, connection);
                }
            } catch (Exception e) {
                AppLog.error("GiftHttpManager", e);
                result = task.onError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                task.finish();
            }
        } while (task.shouldRetry());
        return result;
    }

    public static String loadString(String url) {
        HttpTask<String> request = new HttpRequest<>(url, new StringResponseParser());
        return execute(request);
    }
}
