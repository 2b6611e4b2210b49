package storage;

import android.content.Context;

import com.lb.library.storage.StorageHelper;

import java.util.List;

/**
 * The mounted storage volumes.
 */
public class StorageVolumes {

    /**
     * The root paths of the mounted volumes, the primary storage first.
     */
    public static List<String> getVolumePaths(Context context) {
        return StorageHelper.getStoragePaths(context);
    }

    /**
     * The root of the first volume after the primary one (a removable SD card), or null when there
     * is none.
     */
    public static String getSdCardPath(Context context) {
        List<String> paths = getVolumePaths(context);
        return paths.size() > 1 ? paths.get(1) : null;
    }
}
