package storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;

import app.operation.OperationRunner;
import common.AppLog;

/**
 * Works on files of the SD card through the document tree the user granted (PermissionStore).
 */
public class DocumentUtil {

    /**
     * Deletes the file at path through the granted tree. False without a grant covering it, when
     * the delete fails, or when the runner was cancelled while it waited.
     */
    public static boolean processDocument(Context context, String path, OperationRunner runner) {
        if (OperationRunner.waitUntilStopped(runner)) {
            return false;
        }
        String documentUri = getDocumentUri(context, path);
        if (documentUri == null) {
            return false;
        }
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(documentUri));
        } catch (Exception e) {
            AppLog.error("DocumentUtil", e);
            return false;
        }
    }

    /**
     * Creates the folder at path and any missing folder above it, through the granted tree. True
     * when the folder is there afterwards.
     */
    public static boolean createDirectory(Context context, String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        File parent = dir.getParentFile();
        if (parent == null || !createDirectory(context, parent.getAbsolutePath())) {
            return false;
        }
        String parentUri = getDocumentUri(context, parent.getAbsolutePath());
        if (parentUri == null) {
            return false;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            return DocumentsContract.createDocument(resolver, Uri.parse(parentUri),
                    DocumentsContract.Document.MIME_TYPE_DIR, dir.getName()) != null;
        } catch (Exception e) {
            AppLog.error("DocumentUtil", e);
            return false;
        }
    }

    /**
     * The document Uri, as a string, of a file or folder on the SD card under the granted tree,
     * e.g. ".../tree/1234-5678%3A/document/1234-5678%3AMusic%2Fa.mp3"; null when no grant covers
     * the path.
     */
    public static String getDocumentUri(Context context, String path) {
        String treeUri = PermissionStore.getInstance().getTreeUri();
        String sdCard = StorageVolumes.getSdCardPath(context);
        if (TextUtils.isEmpty(treeUri) || sdCard == null || path == null || !path.startsWith(sdCard)) {
            return null;
        }
        try {
            Uri tree = Uri.parse(treeUri);
            String treeId = DocumentsContract.getTreeDocumentId(tree);
            String relative = path.substring(sdCard.length());
            while (relative.startsWith("/")) {
                relative = relative.substring(1);
            }
            // Document ids are "<volume>:<path below the volume root>", e.g. "1234-5678:Music/a.mp3";
            // a tree granted for a folder covers only what lies inside it.
            int colon = treeId.indexOf(':');
            String treeFolder = treeId.substring(colon + 1);
            if (!treeFolder.isEmpty() && !relative.equals(treeFolder) && !relative.startsWith(treeFolder + "/")) {
                return null;
            }
            String documentId = treeId.substring(0, colon + 1) + relative;
            return DocumentsContract.buildDocumentUriUsingTree(tree, documentId).toString();
        } catch (Exception e) {
            AppLog.error("DocumentUtil", e);
            return null;
        }
    }
}
