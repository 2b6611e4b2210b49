/*
 * Lyrics held in memory as raw bytes; each open decodes the same array again with the stored
 * charset name.
 */
package app.lyrics2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ByteLyricResource implements LyricResource {
    private final String charset;
    private final byte[] data;


    public ByteLyricResource(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }

    @Override
    public BufferedReader open() throws UnsupportedEncodingException {
        // An unknown charset name only fails here, as UnsupportedEncodingException, not in the
        // constructor.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), charset));
    }
}
