package storage;

import android.content.Context;
import android.content.SharedPreferences;

import common.AppContext;

/**
 * Keeps the document tree Uri the user granted for the SD card, so later file operations there
 * need not ask again.
 */
public class PermissionStore {
    private static final String KEY_TREE_URI = "tree_uri";

    private static volatile PermissionStore instance;

    private final SharedPreferences preferences;

    private PermissionStore(Context context) {
        preferences = context.getSharedPreferences("storage_permission", Context.MODE_PRIVATE);
    }

    public static PermissionStore getInstance() {
        if (instance == null) {
            synchronized (PermissionStore.class) {
                if (instance == null) {
                    instance = new PermissionStore(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * The granted tree Uri as a string, or null before any grant.
     */
    public String getTreeUri() {
        return preferences.getString(KEY_TREE_URI, null);
    }

    public void setTreeUri(String treeUri) {
        preferences.edit().putString(KEY_TREE_URI, treeUri).apply();
    }
}
