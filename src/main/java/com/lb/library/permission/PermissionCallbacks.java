package com.lb.library.permission;

import java.util.List;

/**
 * What the host of a rationale dialog may be told.
 */
public final class PermissionCallbacks {

    private PermissionCallbacks() {
    }

    /**
     * The answer to a request, split into granted and denied permissions.
     */
    public interface Callback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Which button of the rationale dialog was pressed.
     */
    public interface RationaleCallback {
        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }
}
