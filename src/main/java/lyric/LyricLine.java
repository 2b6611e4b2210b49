package lyric;

/**
 * One timed line of lyrics: its start in milliseconds and its text.
 */
public class LyricLine {

    private long time;
    private String text;

    public LyricLine(long time) {
        this(time, null);
    }

    public LyricLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
