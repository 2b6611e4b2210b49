package charset;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * Charset detector that feeds a stream to a charset detection engine.
 * <p>
 * When the engine reports only its base set of candidates, US-ASCII is returned,
 * otherwise the guessed charset is returned. When no charset matched, NoCharset
 * is returned.
 */
public final class UniversalCharsetDetector extends BaseCharsetDetector implements nsICharsetDetectionObserver {
    /**
     * One and only instance of UniversalCharsetDetector.
     */
    private static UniversalCharsetDetector instance;
    /**
     * Detection engine that reports to this detector.
     */
    private static nsDetector nativeDetector;
    /**
     * Internal buffer for IO on the input stream.
     */
    private byte[] buffer;
    /**
     * Charset reported through Notify; overrules guessing.
     */
    private Charset declaredCharset;
    /**
     * Should autodetection be performed?
     */
    private boolean autoDetect;
    /**
     * Base count of detector to detect a US-ASCII file.
     */
    private int baseCount;

    /**
     * Private constructor. Initializes the buffer and the detection engine.
     */
    private UniversalCharsetDetector() {
        buffer = new byte[4096];
        declaredCharset = null;
        autoDetect = true;
        baseCount = 0;
        // The engine is given this object to report to, so it can call Notify while
        // data is fed.
        nativeDetector = new nsDetector(0);
        nativeDetector.Init(this);
        // The candidate count before any input, used later to recognise US-ASCII.
        final String [] charsets = nativeDetector.getProbableCharsets();
        baseCount = charsets.length;
    }

    /**
     * Gets the one and only instance of UniversalCharsetDetector.
     *
     * @return The one and only instance of UniversalCharsetDetector.
     */
    public static synchronized UniversalCharsetDetector getInstance() {
        if (instance == null) {
            instance = new UniversalCharsetDetector();
        }
        return instance;
    }

    /**
     * Guesses the charset. Returns "US-ASCII" when US-ASCII was matched, else
     * "NoCharset" when nothing could be matched, else the most likely charset
     * that was matched.
     *
     * @return Charset The most likely charset.
     */
    private Charset guessCharset() {
        Charset cs = null;
        String[] charsets = nativeDetector.getProbableCharsets();
        // A candidate list of the same length as before any input is taken as US-ASCII.
        if (charsets.length == baseCount) {
            cs = Charset.forName("US-ASCII");
        }
        else {
            // The engine signals failure with "nomatch" as its first candidate.
            if (charsets[0].equalsIgnoreCase("nomatch")) {
                cs = NoCharset.getInstance();
            }
            else {
                // take closest match:
                for (int i = 0; cs == null && i < charsets.length; i++) {
                    // The first name the platform supports wins. Unsupported names go to
                    // FallbackCharset, and the loop stops at the first non-null result.
                    try {
                        cs = Charset.forName(charsets[i]);
                    }
                    catch (UnsupportedCharsetException uce) {
                        cs = FallbackCharset.forName(charsets[i]);
                    }
                }
            }
        }
        return cs;
    }

    /**
     * Called by the engine with the charset it found; detect returns it instead of a guess.
     *
     * @param name Charset name.
     */
    @Override
    public void Notify(String name) {
        // Charset.forName throws when the name is unknown or illegal.
        try {
            declaredCharset = Charset.forName(name);
        }
        catch (UnsupportedCharsetException uce) {
            declaredCharset = FallbackCharset.forName(name);
        }
    }

    /**
     * Resets the charset detector. Used to detect multiple charsets in a large
     * document.
     */
    public void reset() {
        nativeDetector.Reset();
        declaredCharset = null;
    }

    /**
     * Entrypoint to the charset detector. Feeds the stream to the detection
     * engine until it is done or the limit is reached.
     *
     * @param stream     The stream whose charset should be detected.
     * @param bufferSize The maximum number of bytes to read.
     * @return The detected charset or NoCharset if no charset was detected.
     */
    public synchronized Charset detect(InputStream stream, int bufferSize) {
        // Synchronized because the buffer and engine state are shared by every caller of the
        // single instance.
        try {
            // Clears the previous run's engine state and declared charset.
            reset();
            boolean done = false;
            int nread = 0;
            int bread = 0;
            do {
                // Each read is capped by the remaining budget. For example, with 10000, reads of
                // 4096, 4096 and 1808 leave a length of 0, the read returns 0 and the loop ends.
                nread = stream.read(buffer, 0, Math.min(buffer.length, bufferSize - bread));
                if (nread > 0) {
                    bread += nread;
                }
                if (!done) {
                    done = nativeDetector.DoIt(buffer, nread, false);
                }
            }
            while (nread > 0 && !done);
            // Lets the engine settle its candidates after the last block.
            nativeDetector.DataEnd();

            // A charset declared by the engine during feeding takes precedence over guessing.
            Charset cs = declaredCharset;
            if (cs == null) {
                if (autoDetect) {
                    cs = guessCharset();
                }
                else {
                    cs = NoCharset.getInstance();
                }
            }
            return cs;
        }
        catch (IOException exception) {
            // The IOException is rethrown unchecked to keep the interface signature.
            throw sneakyThrow(exception);
        }
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
