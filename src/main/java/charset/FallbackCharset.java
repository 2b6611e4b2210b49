package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * A detected charset that this platform cannot read: it keeps the name for the caller, and
 * reading or writing with it throws.
 */
public class FallbackCharset extends Charset {

    private FallbackCharset(String name) {
        super(name, null);
    }

    /**
     * Wraps a charset name that Charset.forName refused.
     */
    public static Charset forName(String name) {
        return new FallbackCharset(name);
    }

    @Override
    public boolean contains(Charset cs) {
        return false;
    }

    @Override
    public CharsetDecoder newDecoder() {
        throw new UnsupportedOperationException("Charset " + name() + " is not supported here");
    }

    @Override
    public CharsetEncoder newEncoder() {
        throw new UnsupportedOperationException("Charset " + name() + " is not supported here");
    }
}
