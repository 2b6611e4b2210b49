/*
 * Handles both buttons of the rationale dialog, using the request code and permissions carried in
 * a RationaleConfig. Each click dismisses the fragment and tells the optional RationaleCallback
 * which button was pressed. It then either asks the system for the permissions or reports all of
 * them denied through PermissionUtil.dispatch.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

/**
 * The rationale dialog's buttons: OK asks the system for the permissions, Cancel reports them all
 * denied to the callback.
 */
public class RationaleListener implements DialogInterface.OnClickListener {
    private final RationaleDialogFragment fragment;
    private final RationaleConfig config;
    private final PermissionCallbacks.Callback callback;
    private final PermissionCallbacks.RationaleCallback rationaleCallback;

    public RationaleListener(RationaleDialogFragment fragment, RationaleConfig config,
            PermissionCallbacks.Callback callback, PermissionCallbacks.RationaleCallback rationaleCallback) {
        this.fragment = fragment;
        this.config = config;
        this.callback = callback;
        this.rationaleCallback = rationaleCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Taken before dismissing, while the fragment is still attached; requireActivity throws
        // once there is no activity.
        Activity activity = fragment.requireActivity();
        fragment.dismissAllowingStateLoss();
        // Any button other than positive, including a neutral one, counts as a denial.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (rationaleCallback != null) {
                rationaleCallback.onRationaleAccepted(config.requestCode);
            }
            ActivityCompat.requestPermissions(activity, config.permissions, config.requestCode);
        } else {
            if (rationaleCallback != null) {
                rationaleCallback.onRationaleDenied(config.requestCode);
            }
            if (callback != null) {
                // With two permissions, this yields two DENIED results, so dispatch calls only
                // onPermissionsDenied, with both permissions.
                int[] results = new int[config.permissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                PermissionUtil.dispatch(config.requestCode, config.permissions, results, callback);
            }
        }
    }
}
