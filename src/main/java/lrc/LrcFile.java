package lrc;

/**
 * A lyric file shown by the lyric file browser.
 */
public class LrcFile extends LrcItem {

    public LrcFile(LrcDirectory parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }
}
