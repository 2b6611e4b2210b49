/*
 * Holds a status code with the lyric lines it describes. The one-argument constructor leaves lines
 * null, as LrcParser does for statuses 3 and 4, so callers check for null before reading lines.
 */
package app.lyrics;

import java.util.List;

import lyric.LyricLine;

public class LyricsResult {

    private final int status;
    private final List<LyricLine> lines;

    public LyricsResult(int status) {
        this.status = status;
        this.lines = null;
    }

    public LyricsResult(int status, List<LyricLine> lines) {
        this.status = status;
        this.lines = lines;
    }

    public int getStatus() {
        return status;
    }

    public List<LyricLine> getLines() {
        return lines;
    }
}
