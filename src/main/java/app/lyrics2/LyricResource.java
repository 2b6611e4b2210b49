/*
 * Common contract for lyric sources: open returns a reader over the lyric text.
 */
package app.lyrics2;

import java.io.BufferedReader;
import java.io.IOException;

public interface LyricResource {
    BufferedReader open() throws IOException;
}
