package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.IllegalCharsetNameException;

/**
 * A detected charset that this platform cannot read: it keeps the name for the caller, and
 * reading or writing with it throws.
 */
public class FallbackCharset extends Charset {

    private FallbackCharset(String name) {
        super(name, null);
    }

    /**
     * Wraps a charset name that Charset.forName refused. A name that is not a legal charset
     * name as given is kept with an "x-" prefix.
     */
    public static Charset forName(String name) {
        try {
            return new FallbackCharset(name);
        } catch (IllegalCharsetNameException e) {
            return new FallbackCharset("x-" + name);
        }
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
