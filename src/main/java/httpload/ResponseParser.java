package httpload;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a response body and its content encoding into a typed result.
 */
public interface ResponseParser<T> {

    T parse(InputStream inputStream, String encoding) throws IOException;
}
