package lrc;

import java.util.Collections;
import java.util.List;

import app.lyrics2.LyricResource;

import lyric.LyricLine;

/**
 * One loaded lyric: the source it was read from, the parse status and the timed lines sorted by
 * time. Status 0 is timed lyrics, 2 no lyrics, 3 unreadable, 4 empty and 5 text without times.
 * The index is the line a consumer last showed; each consumer gets its own LyricInfo.
 */
public class LyricInfo {

    private final LyricResource source;
    private int type;
    private List<LyricLine> lines = Collections.emptyList();
    private int index = -1;

    public LyricInfo(LyricResource source) {
        this.source = source;
    }

    /**
     * Sets the parse status and lines; null lines become an empty list. The index is reset.
     */
    public void setResult(int type, List<LyricLine> lines) {
        this.type = type;
        this.lines = lines != null ? lines : Collections.<LyricLine>emptyList();
        this.index = -1;
    }

    public LyricResource getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public List<LyricLine> getLines() {
        return lines;
    }

    public LyricLine getLine(int index) {
        return lines.get(index);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The index of the last line starting at or before time (ms), or -1 before the first line or
     * when there are no lines. For lines at 0, 5000 and 9000, time 6000 gives 1.
     */
    public int findLineIndex(long time) {
        int low = 0;
        int high = lines.size() - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).getTime() <= time) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }
}
