package util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import common.AppLog;

/**
 * Closes streams, readers and cursors without throwing, and copies, reads and writes whole
 * streams and files.
 */
public final class CloseUtils {

    private static final String TAG = "CloseUtils";

    private CloseUtils() {
    }

    /**
     * Closes a stream, reader or cursor, ignoring null and any failure.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies everything from in to out and flushes out. Neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /**
     * Copies the bytes of src into dst, replacing its content. Returns false if reading or
     * writing failed.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            AppLog.error(TAG, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Reads the rest of the stream as text in the named charset. A null or unknown charset name
     * falls back to UTF-8. Returns null if reading fails. The stream is not closed.
     */
    public static String readString(InputStream in, String charsetName) {
        Charset charset;
        try {
            charset = charsetName == null ? Charset.forName("UTF-8") : Charset.forName(charsetName);
        } catch (Exception e) {
            charset = Charset.forName("UTF-8");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            AppLog.error(TAG, e);
            return null;
        }
    }

    /**
     * Writes text to the file in UTF-8, replacing its content. Returns false if writing failed.
     */
    public static boolean writeString(String text, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            AppLog.error(TAG, e);
            return false;
        } finally {
            close(out);
        }
    }
}
