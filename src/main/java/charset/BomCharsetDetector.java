package charset;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Detector for charsets that have a byte-order-mark. The following charsets are detected:
 * <p>
 * UTF-32BE 00 00 FE FF, UTF-32LE FF FE 00 00, UTF-8 EF BB BF,
 * UTF-16LE FF FE, UTF-16BE FE FF.
 */
public class BomCharsetDetector extends BaseCharsetDetector {
    /**
     * One and only instance of BomCharsetDetector.
     */
    private static CharsetDetector instance;

    /**
     * Gets the one and only instance of BomCharsetDetector.
     *
     * @return The one and only instance of BomCharsetDetector.
     */
    public static CharsetDetector getInstance() {
        if (instance == null) {
            instance = new BomCharsetDetector();
        }
        return instance;
    }

    /**
     * Private constructor.
     */
    private BomCharsetDetector() {
    }

    /**
     * Reads at most four bytes and does not reset the stream, so those bytes are consumed. The
     * readahead argument is ignored.
     */
    @Override
    public Charset detect(InputStream stream, int readahead) {
        String csName;
        try {
            byte[] bytes = new byte[4];
            // Slots that the read does not fill keep their initial zero, so a short stream is
            // compared as if padded with 00.
            stream.read(bytes, 0, 4);
            // examine first four characters if there is a BOM
            // UTF-32BE - 00 00 FE FF
            if (bytes[0] == (byte) 0x00 && bytes[1] == (byte) 0x00 &&
                    bytes[2] == (byte) 0xFE && bytes[3] == (byte) 0xFF) {
                csName = "UTF-32BE";
                return Charset.forName(csName);
            }
            // UTF-32LE - FF FE 00 00
            else if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE &&
                    bytes[2] == (byte) 0x00 && bytes[3] == (byte) 0x00) {
                // This test must precede the UTF-16LE one, because FF FE is also the start of FF
                // FE 00 00.
                csName = "UTF-32LE";
                return Charset.forName(csName);
            }
            // UTF-8 - EF BB BF
            else if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB &&
                    bytes[2] == (byte) 0xBF) {
                csName = "UTF-8";
                return Charset.forName(csName);
            }
            // UTF-16LE - FF FE by exclusion
            else if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE) {
                // Reached only when bytes 2 and 3 are not both 00.
                csName = "UTF-16LE";
                return Charset.forName(csName);
            }
            // UTF-16BE - FE FF
            else if (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
                csName = "UTF-16BE";
                return Charset.forName(csName);
            }
            // UCS-4 - 00 00 FE FF
            else if (bytes[0] == (byte) 0x00 && bytes[1] == (byte) 0x00 &&
                    bytes[2] == (byte) 0xFE && bytes[3] == (byte) 0xFF) {
                csName = "UCS-4";
                return Charset.forName(csName);
            }
        }
        catch (IOException exception) {
            // The IOException is rethrown unchecked, so detect keeps the interface signature
            // without a throws clause.
            throw sneakyThrow(exception);
        }
        // None of the listed byte-order marks matched.
        return NoCharset.getInstance();
    }

    /**
     * Detects the charset of a given file URL.
     *
     * @param url The file URL whose charset should be detected.
     * @return The detected charset.
     */
    @Override
    public Charset detectFromUrl(URL url) throws IOException {
        Charset cs = null;

        BufferedInputStream in = new BufferedInputStream(url.openStream());
        try {
            cs = detect(in, Integer.MAX_VALUE);
        } finally {
            in.close();
        }

        return cs;
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        // The cast to a type variable is erased, so the exception is thrown as it is. The
        // RuntimeException return type lets callers write throw.
        throw (E) throwable;
    }
}
