/*
 * Guesses the text encoding of a lyric file from its local path by running a chain of charset
 * detectors, falling back to "UTF-8".
 */
package app.lyric;

import charset.AsciiCharsetDetector;
import charset.BomCharsetDetector;
import charset.CharsetDetectorChain;
import charset.ConfigurableCharsetDetector;
import charset.UniversalCharsetDetector;

import java.net.URL;
import java.nio.charset.Charset;

public class LyricCharsetDetector {

    private static final CharsetDetectorChain detector;

    static {
        // Detectors are added once, at class load, in the order BOM, universal, configurable, then
        // ASCII.
        detector = CharsetDetectorChain.getInstance();
        detector.add(BomCharsetDetector.getInstance());
        detector.add(UniversalCharsetDetector.getInstance());
        detector.add(new ConfigurableCharsetDetector(false));
        detector.add(AsciiCharsetDetector.getInstance());
    }

    public static String detectCharset(String path) {
        try {
            // The path becomes a file URL. A malformed URL or any detection error is printed, and
            // it falls back to "UTF-8" just like a null result.
            URL url = new URL("file://" + path);
            Charset charset = detector.detect(url);
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }

}
