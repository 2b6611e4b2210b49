package charset;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the charset that a document declares of itself: an XML declaration's encoding or an
 * HTML meta charset.
 */
public class ConfigurableCharsetDetector extends BaseCharsetDetector {

    private static final Pattern DECLARATION = Pattern.compile(
            "(?:<\\?xml[^>]*encoding|<meta[^>]*charset)\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)",
            Pattern.CASE_INSENSITIVE);

    private final boolean verbose;

    /**
     * @param verbose print what was found to standard out
     */
    public ConfigurableCharsetDetector(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Reads at most readahead bytes (4096 at the most) and looks for a declaration in them.
     */
    @Override
    public Charset detect(InputStream stream, int readahead) {
        byte[] buffer = new byte[Math.min(readahead, 4096)];
        int length = 0;
        try {
            int read;
            while (length < buffer.length && (read = stream.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
        } catch (IOException e) {
            return NoCharset.getInstance();
        }
        Matcher matcher = DECLARATION.matcher(new String(buffer, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1));
        if (!matcher.find()) {
            return NoCharset.getInstance();
        }
        String name = matcher.group(1);
        if (verbose) {
            System.out.println("Declared charset: " + name);
        }
        try {
            return Charset.forName(name);
        } catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
            return FallbackCharset.forName(name);
        }
    }
}
