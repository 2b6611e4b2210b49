package com.lb.library.permission;

import android.app.Activity;

import dialog.DialogManager;

/**
 * One runtime-permission request for PermissionUtil.request: the asking activity (which gets the
 * answer), the request code, the permissions and an optional explanation dialog.
 */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogManager.DialogConfig dialogConfig;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        dialogConfig = builder.dialogConfig;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * The dialog shown before the system asks; null to ask at once.
     */
    public DialogManager.DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private DialogManager.DialogConfig dialogConfig;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setDialogConfig(DialogManager.DialogConfig dialogConfig) {
            this.dialogConfig = dialogConfig;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
