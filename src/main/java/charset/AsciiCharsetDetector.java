package charset;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import encoding.AsciiChecker;

/**
 * Detection of US-ASCII charset, returning NoCharset for files that don't conform
 * to ASCII charset.
 */
public final class AsciiCharsetDetector extends BaseCharsetDetector {
    /**
     * One and only instance of AsciiCharsetDetector.
     */
    private static CharsetDetector instance;

    /**
     * Gets the one and only instance of AsciiCharsetDetector.
     *
     * @return The one and only instance of AsciiCharsetDetector.
     */
    public static CharsetDetector getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) instance = new AsciiCharsetDetector();
        return instance;
    }

    /**
     * Private constructor.
     */
    private AsciiCharsetDetector() {
    }

    /**
     * Detects whether a stream is in US-ASCII charset.
     *
     * @param input    The stream whose charset should be detected.
     * @param bufsizeI Ignored parameter. Provided for interface compatibility only.
     * @return Charset US-ASCII or NoCharset when charset was not US-ASCII
     */
    @Override
    public Charset detect(final InputStream input, int bufsizeI) {
        // This is returned whenever the ASCII check fails.
        Charset detectedCharset = NoCharset.getInstance();

        // Adds a 4096-byte buffer unless the stream already has one. The readahead argument is
        // ignored, so the checker decides how much to read, and the bytes it reads are consumed
        // from the caller's stream.
        InputStream src = (input instanceof BufferedInputStream) ? input : new BufferedInputStream(input, 4096);
        if (AsciiChecker.isAscii(src)) {
            detectedCharset = Charset.forName("US-ASCII");
        }

        return detectedCharset;
    }
}
