package com.lb.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import dialog.DialogManager;

/**
 * Runtime permissions: checks, requests (with an optional explanation dialog first) and the
 * dispatch of the system's answer to a Callback, split into granted and denied permissions.
 */
public class PermissionUtil {

    /**
     * Told the system's answer to a request; each method gets only the permissions of its kind
     * and is not called when there are none.
     */
    public interface Callback extends PermissionCallbacks.Callback {
    }

    /**
     * Whether all the permissions are granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the request's permissions. With a dialog config, its message is shown first in a
     * RationaleDialogFragment: the positive button asks the system, the negative one reports all
     * of them denied to the activity when it is a Callback. Buttons without a text get OK and
     * Cancel.
     */
    public static void request(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        DialogManager.DialogConfig config = request.getDialogConfig();
        if (config == null) {
            ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            return;
        }
        if (config.positiveText == null) {
            config.positiveText = activity.getString(android.R.string.ok);
        }
        if (config.negativeText == null) {
            config.negativeText = activity.getString(android.R.string.cancel);
        }
        RationaleDialogFragment.newInstance(request.getRequestCode(), config, request.getPermissions())
                .showIfNotStateSaved(((FragmentActivity) activity).getSupportFragmentManager(), "RationaleDialogFragment");
    }

    /**
     * Passes a request's results (from onRequestPermissionsResult) to the callback.
     */
    public static void dispatch(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks.Callback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
