package storage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import common.AppLog;
import common.FileUtil;

/**
 * File access under scoped storage (Android 10 and later).
 */
public class ScopedStorage {

    /**
     * True when the app still sees storage the old way, with plain file access: always before
     * Android 10, and afterwards only while the system keeps legacy storage for it.
     */
    public static boolean isLegacyStorage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        return Environment.isExternalStorageLegacy();
    }

    /**
     * Moves a MediaStore item to newPath, a full path under the storage root, by rewriting its
     * name and folder. False when MediaStore refuses it.
     */
    public static boolean renameMedia(Context context, Uri uri, String newPath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, FileUtil.getFileName(newPath));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, FileUtil.getRelativePath(newPath));
            return context.getContentResolver().update(uri, values, null, null) > 0;
        } catch (Exception e) {
            AppLog.error("ScopedStorage", e);
            return false;
        }
    }
}
