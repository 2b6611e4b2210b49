package charset;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks its detectors in the order they were added; the first answer other than NoCharset wins.
 */
public final class CharsetDetectorChain {

    private static CharsetDetectorChain instance;

    private final List<CharsetDetector> detectors = new ArrayList<>();

    private CharsetDetectorChain() {
    }

    public static CharsetDetectorChain getInstance() {
        if (instance == null) {
            instance = new CharsetDetectorChain();
        }
        return instance;
    }

    public void add(CharsetDetector detector) {
        detectors.add(detector);
    }

    /**
     * Opens the URL once for each detector, so each reads the file from its start. Returns
     * null when no detector knows the charset.
     */
    public Charset detect(URL url) throws IOException {
        for (CharsetDetector detector : detectors) {
            Charset charset;
            try (InputStream in = new BufferedInputStream(url.openStream())) {
                charset = detector.detect(in, Integer.MAX_VALUE);
            }
            if (charset != null && charset != NoCharset.getInstance()) {
                return charset;
            }
        }
        return null;
    }
}
