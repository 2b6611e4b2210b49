/*
 * Gives every detector an ordering by its runtime class name and a URL method that opens a
 * buffered stream, passes it to detect and closes it.
 */
package charset;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Base class for all charset detectors. Detectors are ordered by class name.
 */
public abstract class BaseCharsetDetector implements CharsetDetector {
    @Override
    public int compareTo(Object o) {
        String thatName = o.getClass().getName();
        String thisName = getClass().getName();
        return thisName.compareTo(thatName);
    }

    @Override
    public Charset detectFromUrl(URL url) throws IOException {
        BufferedInputStream in = new BufferedInputStream(url.openStream());
        // The finally block closes the stream even if detect throws; Integer.MAX_VALUE lets detect
        // read as far as it needs.
        try {
            return detect(in, Integer.MAX_VALUE);
        } finally {
            in.close();
        }
    }
}
