/*
 * Lyric text already held as a String; each open returns a new reader from the start, with no
 * charset decoding.
 */
package app.lyrics2;

import java.io.BufferedReader;
import java.io.StringReader;

public class StringLyricResource implements LyricResource {
    private final String text;

    public StringLyricResource(String text) {
        this.text = text;
    }

    @Override
    public BufferedReader open() {
        return new BufferedReader(new StringReader(text));
    }
}
