package folder;

/**
 * Told which folder a FolderScanner shows.
 */
public interface FolderScanListener {
    /**
     * The directory is shown with its listed children. changed is true when it replaced another
     * directory, so the list moves to the directory's kept scroll state, and false when the shown
     * directory was only listed again.
     */
    void onPathUpdated(FolderDirectory directory, boolean changed);
}
