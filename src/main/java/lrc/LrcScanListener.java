package lrc;

/**
 * Hears when the lyric file browser has listed a folder.
 */
public interface LrcScanListener {

    /**
     * dir is the folder now shown, with its children listed. restoreScrollPosition is true when
     * the user came back up to it, so the saved scroll position applies.
     */
    void onDirectoryChanged(LrcDirectory dir, boolean restoreScrollPosition);
}
