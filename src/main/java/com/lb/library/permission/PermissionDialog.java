/*
 * Builds and shows a dialog that sends the user to settings, through DialogManager. The Builder
 * gathers an activity, an optional dialog config and a request code. show fills in any missing
 * button texts and installs the positive listener before showing. That button dismisses the dialog
 * and opens the system's app-details screen for this package with startActivityForResult, so the
 * activity's onActivityResult receives the request code.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dialog.DialogManager;

/**
 * Shown after a permission was denied for good: its positive button opens the app's page in the
 * system settings for a result under the request code, so the activity can check the permission
 * again when the user comes back.
 */
public final class PermissionDialog {

    private final Activity activity;
    private final DialogManager.DialogConfig config;
    private final int requestCode;

    private PermissionDialog(Builder builder) {
        this.activity = builder.activity;
        // Without a config, DialogManager.DialogConfig.create supplies one built from the
        // activity.
        this.config = builder.config != null ? builder.config : DialogManager.DialogConfig.create(builder.activity);
        this.requestCode = builder.requestCode;
    }

    public void show() {
        // Only unset texts are filled, so the caller's labels remain; the passed config object
        // itself is changed.
        if (config.positiveText == null) {
            config.positiveText = activity.getString(android.R.string.ok);
        }
        if (config.negativeText == null) {
            config.negativeText = activity.getString(android.R.string.cancel);
        }
        // The positive listener is always replaced, so one already set on a passed config is not
        // kept.
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        };
        DialogManager.show(activity, config);
    }

    public static final class Builder {
        private final Activity activity;
        private DialogManager.DialogConfig config;
        /**
         * Stays 0 unless setRequestCode is called.
         */
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogConfig(DialogManager.DialogConfig config) {
            this.config = config;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
