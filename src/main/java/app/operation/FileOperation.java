/*
 * Moves or renames one item whose title holds the source path and whose name holds the full target
 * path. moveItem tries a plain File.renameTo first. renameItem goes through DocumentsContract: it
 * creates a missing target folder, moves across folders on Android N and later, then renames to
 * the final file name. renameViaMediaStore uses the item's media content URI and falls back to
 * File.renameTo when none is found. Failures in these paths come back as false; renameItem also
 * catches exceptions and returns false.
 */
package app.operation;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.File;

import app.dialog2.NamedUriProvider;
import media.MediaUris;
import storage.DocumentUtil;
import common.FileUtil;
import storage.ScopedStorage;

public class FileOperation<T extends NamedUriProvider> extends Operation<T> {
    public FileOperation(T item) {
        super(item);
    }

    @Override
    protected boolean renameItem(Context context, OperationRunner runner) {
        try {
            String path = item.getTitle();
            // FileUtil.getFileName of the target path gives the name handed to renameDocument,
            // which takes a display name rather than a path.
            String name = FileUtil.getFileName(item.getName());
            File source = new File(path);
            if (!source.exists()) return false;
            File target = new File(item.getName());
            if (!target.getParentFile().exists()) {
                // While the runner is paused this blocks; a cancelled runner stops here before any
                // folder is created.
                if (OperationRunner.waitUntilStopped(runner)) return false;
                DocumentUtil.createDirectory(context, target.getParent());
            }
            ContentResolver resolver = context.getContentResolver();
            // A null document URI for the source skips the whole block and ends in false at the
            // bottom.
            String docPath = DocumentUtil.getDocumentUri(context, path);
            if (docPath != null) {
                Uri docUri = Uri.parse(docPath);
                // Different parent folders mean a move must come first. For example, /a/x.jpg to
                // /b/y.jpg moves into /b and then renames to y.jpg, while /a/x.jpg to /b/x.jpg
                // returns true right after the move.
                if (!source.getParentFile().equals(target.getParentFile())) {
                    // moveDocument exists from Android N.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false;
                    String sourceParent = DocumentUtil.getDocumentUri(context, source.getParent());
                    String targetParent = DocumentUtil.getDocumentUri(context, target.getParent());
                    if (sourceParent == null || targetParent == null) return false;
                    docUri = DocumentsContract.moveDocument(resolver, docUri,
                            Uri.parse(sourceParent), Uri.parse(targetParent));
                    if (docUri == null) return false;
                    if (name.equals(source.getName())) return true;
                }
                Uri resultUri = DocumentsContract.renameDocument(resolver, docUri, name);
                return resultUri != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean moveItem(Context context, OperationRunner runner) {
        File source = new File(getPath());
        if (!source.exists()) return false;
        String name = item.getName();
        // Pause and cancel are checked before the filesystem is touched.
        if (OperationRunner.waitUntilStopped(runner)) return false;
        // Success needs both renameTo to report true and the target to exist afterwards.
        if (source.renameTo(new File(name))) {
            File target = new File(name);
            return target.exists();
        }
        return false;
    }

    @Override
    protected boolean renameViaMediaStore(Context context, OperationRunner runner) {
        // The item's own URI is preferred; a lookup by source path is only done when it has none.
        Uri uri = item.getUri(2);
        if (uri == null) uri = MediaUris.getContentUri(context, item.getTitle());
        if (uri == null) {
            Log.e("FileOperation", "Can't find Media Uri for file:" + item.getTitle());
            return new File(item.getTitle()).renameTo(new File(item.getName()));
        }
        return ScopedStorage.renameMedia(context, uri, item.getName());
    }

    @Override
    protected boolean isInVolume(String volume) {
        // The source must start with the volume path, but the target only needs to contain it
        // somewhere.
        return item.getTitle().startsWith(volume) || item.getName().contains(volume);
    }
}
