package media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import common.AppContext;
import common.AppLog;

/**
 * Finds the MediaStore item of a file, and tells MediaStore about files the app deleted or moved,
 * so its index follows them.
 */
public class MediaUris {
    private static final MediaUris INSTANCE = new MediaUris();

    public static MediaUris getInstance() {
        return INSTANCE;
    }

    /**
     * The MediaStore Uri of the file at path, or null when MediaStore has no item for it.
     */
    public static Uri getContentUri(Context context, String path) {
        if (path == null) {
            return null;
        }
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        } catch (Exception e) {
            AppLog.error("MediaUris", e);
        }
        return null;
    }

    /**
     * A file was deleted or changed: MediaStore scans its path again.
     */
    public void add(String path) {
        scan(new String[]{path});
    }

    /**
     * A file moved from oldPath to newPath: MediaStore scans both.
     */
    public void addNamed(String oldPath, String newPath) {
        scan(new String[]{oldPath, newPath});
    }

    private void scan(String[] paths) {
        Context context = AppContext.getInstance().getContext();
        if (context != null) {
            MediaScannerConnection.scanFile(context, paths, null, null);
        }
    }
}
