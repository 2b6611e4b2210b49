package charset;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Detector for charsets.
 */
public interface CharsetDetector extends Serializable, Comparable {
    /**
     * Detects the charset of a given stream.
     *
     * @param stream The stream whose charset should be detected.
     * @param readahead Number of bytes to read ahead or MAX_VALUE if it should
     * read as much as needed.
     * @return The detected charset or NoCharset if no charset was detected.
     */
    Charset detect(InputStream stream, int readahead);

    /**
     * Detects the charset of a given file URL.
     *
     * @param url The file URL whose charset should be detected.
     * @return The detected charset or NoCharset if no charset was detected.
     */
    Charset detectFromUrl(URL url) throws IOException;
}
