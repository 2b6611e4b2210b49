package httpload;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * The steps of one HTTP exchange, in the order HttpLoader.execute calls them; a non-null getCache
 * result skips the network, and shouldRetry decides whether the whole sequence runs again.
 */
public interface HttpTask<T> {

    T onError(Exception exception);

    boolean shouldRetry();

    void finish();

    T readResponse(String url, HttpURLConnection connection) throws IOException;

    void prepare();

    void configure(HttpURLConnection connection) throws ProtocolException;

    String getUrl();

    T getCache();
}
