package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Placeholder charset used as a flag when no charset was detected.
 */
public class NoCharset extends Charset {
    /**
     * One and only instance of NoCharset.
     */
    private static Charset instance;

    /**
     * Private constructor.
     */
    private NoCharset() {
        // Its canonical name is "void" and a null alias array means no aliases.
        super("void", null);
    }

    /**
     * Gets the one and only instance of NoCharset.
     *
     * @return The one and only instance of NoCharset.
     */
    public static Charset getInstance() {
        // One shared instance, so callers can test a result against getInstance().
        if (instance == null) {
            instance = new NoCharset();
        }
        return instance;
    }

    @Override
    public boolean contains(Charset cs) {
        // Contains no charset, not even itself.
        return false;
    }

    /**
     * No functionality in this class.
     */
    @Override
    public CharsetDecoder newDecoder() {
        // Decoding and encoding always throw, so callers must test for this flag before using the
        // result for I/O.
        throw new UnsupportedOperationException("This is no real Charset but a flag you should test for!");
    }

    /**
     * No functionality in this class.
     */
    @Override
    public CharsetEncoder newEncoder() {
        throw new UnsupportedOperationException("This is no real Charset but a flag you should test for!");
    }
}
