package encoding;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tells whether a stream holds only 7-bit ASCII bytes.
 */
public final class AsciiChecker {

    private AsciiChecker() {
    }

    /**
     * Reads the stream to its end; false at the first byte above 0x7F or when the stream
     * cannot be read.
     */
    public static boolean isAscii(InputStream in) {
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = in.read(buffer)) > 0) {
                for (int i = 0; i < read; i++) {
                    if ((buffer[i] & 0x80) != 0) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
