package permission;

/**
 * Told whether a permission the user was sent to grant is now held.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
