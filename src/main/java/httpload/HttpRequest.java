/*
 * Default HttpTask that issues a single GET with the stored timeouts and feeds a 200 response body
 * to its ResponseParser. It keeps no cache and never asks for a retry, so HttpLoader.execute runs
 * its loop once with it, and any failure yields null.
 */
package httpload;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import common.AppLog;
import util.CloseUtils;

/**
 * GET request whose response body is read by a {@link ResponseParser}
 */
public class HttpRequest<T> implements HttpTask<T> {

    protected String url;
    protected int connectTimeout;
    protected int readTimeout;

    protected final ResponseParser<T> parser;

    public HttpRequest(String url, int connectTimeout, int readTimeout, ResponseParser<T> handler) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        parser = handler;
    }

    public HttpRequest(String url, ResponseParser<T> handler) {
        // Defaults are 15000 ms to connect and 30000 ms to read; configure hands both values to
        // HttpURLConnection.
        this(url, 15000, 30000, handler);
    }

    @Override
    public T onError(Exception exception) {
        return null;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public void finish() {

    }

    @Override
    public T readResponse(String url, HttpURLConnection connection) throws IOException {
        InputStream stream = null;
        T result = null;
        // Any other status, such as 404, returns null without reading the body; an IOException
        // thrown by getResponseCode itself propagates to execute, which then calls onError.
        if (connection.getResponseCode() == 200) {
            try {
                stream = connection.getInputStream();
                result = parser.parse(stream, connection.getContentEncoding());
            } catch (IOException e) {
                AppLog.error("DefaultHttpConnectionHandler", e);
            } finally {
                CloseUtils.close(stream);
            }
        }
        return result;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void configure(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public T getCache() {
        return null;
    }
}
