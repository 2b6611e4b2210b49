package folder;

import java.io.File;

/**
 * Turns a file found in a folder into a listing entry, or null to leave the file out.
 */
public interface ItemFactory {
    FolderItem create(FolderDirectory parent, File file);
}
