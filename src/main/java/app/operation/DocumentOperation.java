/*
 * Operation for items reached through a URI provider: the tree-URI step passes the path to
 * DocumentUtil.processDocument, and the direct step passes it to PermissionChecker.processFile,
 * both with the runner.
 */
package app.operation;

import android.content.Context;

import app.dialog2.UriProvider;
import storage.DocumentUtil;
import storage.PermissionChecker;

public class DocumentOperation<T extends UriProvider> extends Operation<T> {
    public DocumentOperation(T item) {
        super(item);
    }

    @Override
    protected boolean renameItem(Context context, OperationRunner runner) {
        return DocumentUtil.processDocument(context,getPath(), runner);
    }

    @Override
    protected boolean moveItem(Context context, OperationRunner runner) {
        return PermissionChecker.processFile(getPath(), runner);
    }
}
