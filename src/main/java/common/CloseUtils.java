package common;

import java.io.Closeable;

/**
 * Closes streams, readers and cursors without throwing.
 */
public final class CloseUtils {

    private CloseUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
