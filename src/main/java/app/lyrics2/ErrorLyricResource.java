/*
 * Lyric source whose open always throws IOException, so callers take their read-failure path.
 */
package app.lyrics2;

import java.io.BufferedReader;
import java.io.IOException;

public class ErrorLyricResource implements LyricResource {
    @Override
    public BufferedReader open() throws IOException {
        throw new IOException("ErrorLyricResource can not open file!");
    }
}
