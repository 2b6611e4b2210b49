package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import common.AppLog;

import media.plus.music.musicplayer.R;

/**
 * Checks the special permissions a feature needs beyond runtime permissions, and opens the system
 * settings page where the user grants them.
 */
public class PermissionManager {

    /**
     * Feature: the lock screen, which is started from the background when the screen turns on.
     */
    public static final int TYPE_LOCK_SCREEN = 4;
    /**
     * Feature: the playback notification.
     */
    public static final int TYPE_NOTIFICATION = 32;

    /**
     * Missing permission flag: drawing over other apps, which also allows starting activities
     * from the background on Android 10 and later.
     */
    public static final int PERMISSION_OVERLAY = 2;
    /**
     * Missing permission flag: posting notifications.
     */
    public static final int PERMISSION_NOTIFICATION = 32;

    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks a feature (TYPE_LOCK_SCREEN or TYPE_NOTIFICATION); any other type needs nothing.
     */
    public PermissionResult check(Context context, int type) {
        if (type == TYPE_LOCK_SCREEN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !OverlayPermissionUtil.canDrawOverlays(context)) {
                return new PermissionResult(type, 1, PERMISSION_OVERLAY,
                        context.getString(R.string.permission_name_overlay));
            }
        } else if (type == TYPE_NOTIFICATION) {
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return new PermissionResult(type, 1, PERMISSION_NOTIFICATION,
                        context.getString(R.string.permission_name_notification));
            }
        }
        return new PermissionResult(type, 0, 0, null);
    }

    /**
     * Opens the settings page for the permissions the result found missing: the overlay page, the
     * app's notification page, or else the app's details page.
     */
    public void grant(Activity activity, PermissionResult result) {
        Intent intent;
        if ((result.getPermissions() & PERMISSION_OVERLAY) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
        } else if (result.getType() == TYPE_NOTIFICATION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            AppLog.error("PermissionManager", e);
        }
    }
}
