/*
 * Base for a rename or move of one UriProvider item, using the item's title as its path. process
 * chooses a route by storage model. Before Android R, or with legacy storage, it tries the direct
 * moveItem and falls back to the tree-URI renameItem only for an item on the SD card volume with a
 * stored tree URI. Otherwise it uses renameViaMediaStore, which returns false here unless a
 * subclass overrides it. Results are the SUCCESS, FAILED and NO_PERMISSION codes.
 */
package app.operation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import app.dialog2.UriProvider;
import storage.PermissionStore;
import storage.ScopedStorage;
import storage.StorageVolumes;

public abstract class Operation<T extends UriProvider> implements OperationItemHolder<T> {

    protected T item;

    Operation(T item) {
        this.item = item;
    }

    @Override
    public T getItem() {
        return item;
    }

    @Override
    public int process(Context context, boolean retry, OperationRunner runner) {
        // 0  成功
        // 1  失败
        // 2 授权失败
        if (TextUtils.isEmpty(getPath())) return FAILED;
        // Direct file access is assumed before Android R or when the app keeps legacy storage.
        boolean emulated = Build.VERSION.SDK_INT < Build.VERSION_CODES.R || ScopedStorage.isLegacyStorage();
        if (emulated) {
            if (moveItem(context, runner)) return SUCCESS;
            List<String> volumePaths = StorageVolumes.getVolumePaths(context);
            // At least two volume paths are needed; with one there is no SD card path to test
            // against.
            if (volumePaths.isEmpty() || volumePaths.size() < 2)
                return FAILED;
            if (!isInVolume(StorageVolumes.getSdCardPath(context))) return FAILED;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return FAILED;
            // No stored tree URI yet, so NO_PERMISSION lets the runner ask for one and call
            // process again.
            if (TextUtils.isEmpty(PermissionStore.getInstance().getTreeUri())) {
                return NO_PERMISSION;
            } else {
                boolean result = renameItem(context, runner);
                // With retry set, a failure is reported as NO_PERMISSION so the runner can ask for
                // access; the runner's second call passes false, which turns a repeated failure
                // into FAILED.
                if (!result) return retry ? NO_PERMISSION : FAILED;
                return SUCCESS;
            }
        } else {
            return !renameViaMediaStore(context, runner) ? FAILED : SUCCESS;
        }
    }

    @Override
    public String getPath() {
        return item.getTitle();
    }

    protected abstract boolean renameItem(Context context, OperationRunner runner);

    protected abstract boolean moveItem(Context context, OperationRunner runner);

    protected boolean renameViaMediaStore(Context context, OperationRunner runner) {
        return false;
    }

    /**
     * Default volume test used by the direct-access route; subclasses may widen it to the target
     * path.
     */
    protected boolean isInVolume(String volume) {
        return getPath().startsWith(volume);
    }

}
