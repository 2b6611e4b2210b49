package permission;

/**
 * What PermissionManager found for one feature: status 0 when it may run, 1 when the user has to
 * grant something first; the missing permissions as PermissionManager flags; and the name of what
 * is to be granted, as the user sees it in the system settings (null when nothing is missing).
 */
public class PermissionResult {

    private final int type;
    private final int status;
    private final int permissions;
    private final String name;

    PermissionResult(int type, int status, int permissions, String name) {
        this.type = type;
        this.status = status;
        this.permissions = permissions;
        this.name = name;
    }

    /**
     * The feature that was checked, a PermissionManager TYPE_ value.
     */
    int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getPermissions() {
        return permissions;
    }

    public String getName() {
        return name;
    }
}
