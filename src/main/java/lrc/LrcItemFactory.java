package lrc;

import java.io.File;

/**
 * Decides which files the lyric file browser lists and builds their entries.
 */
public abstract class LrcItemFactory {

    /**
     * The entry for file inside parent, or null to leave the file out.
     */
    public abstract LrcItem createItem(LrcDirectory parent, File file);
}
