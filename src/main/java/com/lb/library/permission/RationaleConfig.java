package com.lb.library.permission;

import dialog.DialogManager;

/**
 * What RationaleDialogFragment shows and, on OK, asks for: the dialog's texts, the request code
 * and the permissions.
 */
public class RationaleConfig {
    final DialogManager.DialogConfig widgetConfig;
    final int requestCode;
    final String[] permissions;

    public RationaleConfig(DialogManager.DialogConfig widgetConfig, int requestCode, String[] permissions) {
        this.widgetConfig = widgetConfig;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }
}
