package httpload;

import java.io.InputStream;

import util.CloseUtils;

/**
 * Reads the whole response body as text through CloseUtils.readString, passing the content
 * encoding along.
 */
public class StringResponseParser implements ResponseParser<String> {
    @Override
    public String parse(InputStream inputStream, String encoding) {
        return CloseUtils.readString(inputStream, encoding);
    }
}
