package permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.util.ConfigFactory;

import common.AppLog;

import dialog.DialogManager;

import media.plus.music.musicplayer.R;

/**
 * The "draw over other apps" permission that floating lyrics and the lock screen need. A request
 * explains itself in a dialog, then opens the system page; the screen that asked checks the answer
 * with checkPermissionResult under the same request code when it comes back to the front.
 */
public final class OverlayPermissionUtil {

    /**
     * Request code of the system page that was opened last, or -1.
     */
    private static int pendingRequestCode = -1;

    private OverlayPermissionUtil() {
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Shows the tip; its positive button opens the system page for this app.
     */
    public static void requestPermission(final Activity activity, String tip, final int requestCode) {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.float_window_permission_title);
        config.message = tip;
        config.positiveText = activity.getString(R.string.permission_open);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openSettings(activity, requestCode);
            }
        };
        DialogManager.show(activity, config);
    }

    /**
     * When the system page was opened for this request code, forgets it and tells the callback
     * whether the permission is now held; otherwise does nothing.
     */
    public static void checkPermissionResult(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingRequestCode != requestCode) {
            return;
        }
        pendingRequestCode = -1;
        callback.onResult(canDrawOverlays(activity));
    }

    private static void openSettings(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        pendingRequestCode = requestCode;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            pendingRequestCode = -1;
            AppLog.error("OverlayPermissionUtil", e);
        }
    }
}
