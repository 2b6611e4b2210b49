/*
 * Turns a lyric resource into a LyricsResult holding a status code and the parsed lines.
 */
package app.lyrics;

import app.lyrics2.LyricResource;

public interface LyricsParser {

    LyricsResult parse(LyricResource resource);
}
