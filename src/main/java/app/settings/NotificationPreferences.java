/*
 * Handles three notification rows: a permission row, an optional old-style notification toggle and
 * a color-notification toggle. refreshNotification runs on every resume and recomputes the
 * permission row from check code 32. Once the permission appears, it tells a running
 * MusicPlayService to rebuild its notification. Switching the old style on may need the permission
 * first, and in that case the permission dialog opens instead of the toggle changing. Style
 * changes are passed to the service as actions, but only while it is running.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;

import common.ConfigUtils;
import util.ViewUtil;
import dialog.TrackedDialog;
import dialog.DialogManager;
import permission.PermissionManager;
import permission.PermissionResult;
import app.util.ConfigFactory;
import app.util.MusicPreferences;

import media.plus.music.musicplayer.R;

public class NotificationPreferences extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {
    /**
     * A shared permission helper. Every call in this class checks the same code, 32.
     */
    private final PermissionManager pm = PermissionManager.getInstance();
    private final PreferenceItemView notificationItem;
    private final View notificationDivider;
    private final PreferenceItemView oldNotificationItem;
    private final View oldNotificationDivider;
    private final PreferenceItemView colorNotificationItem;

    public NotificationPreferences(BaseActivity act) {
        super(act);

        notificationItem = activity.findViewById(R.id.preference_use_notification);
        notificationItem.setOnClickListener(this);
        notificationDivider = activity.findViewById(R.id.preference_use_notification_divider);

        oldNotificationItem = activity.findViewById(R.id.preference_use_old_notification);
        oldNotificationDivider = activity.findViewById(R.id.preference_use_old_notification_divider);

        colorNotificationItem = activity.findViewById(R.id.preference_use_color_notification);
        colorNotificationItem.setOnPreferenceChangedListener(this);

        // When the old notification style is unsupported, its row and divider are hidden and never
        // get a click listener.
        if (!ConfigUtils.isNotificationStyleSupported()) {
            oldNotificationItem.setVisibility(View.GONE);
            oldNotificationDivider.setVisibility(View.GONE);
        } else {
            oldNotificationItem.setOnClickListener(this);
        }

        // The color row's starting state comes from the old-style row's selection. When the style
        // is unsupported that selection is irrelevant, because updateColorItem then always enables
        // the color row.
        updateColorItem(oldNotificationItem.isSelected());
    }

    private void refreshNotification() {
        // The earlier state is captured first so that a newly granted permission can be detected
        // below. The row is enabled only while the permission is missing.
        boolean wasMissing = notificationItem.isEnabled();
        // A status of 0 is treated as granted.
        boolean hasPermission = pm.check(activity, 32).getStatus() == 0;

        // Example: the permission was missing (row enabled) and is now granted. The row is
        // disabled, and if the service is running the update action is sent.
        ViewUtil.setAlphaEnabled(notificationItem, !hasPermission);

        // The service is told only when the permission was granted while it runs, not on every
        // resume.
        if (wasMissing && hasPermission && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorItem(boolean showOldNotification) {
        // The color row is enabled when the old style is unsupported or is selected. With the
        // style supported and the old style off, the row is disabled.
        ViewUtil.setAlphaEnabled(
                colorNotificationItem,
                !ConfigUtils.isNotificationStyleSupported() || showOldNotification);
    }

    /**
     * The request's name fills the message text. Only the positive button gets a listener: it
     * grants through pm, clears the lock-permission flag and clears tracked dialogs.
     */
    private void showPermissionDialog(PermissionResult request) {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.float_window_permission_title);
        config.message = activity.getString(
                R.string.notification_permission_tip, request.getName());
        config.positiveText = activity.getString(R.string.permission_open);
        config.negativeText = activity.getString(R.string.cancel);

        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pm.grant(activity, request);

                MusicPreferences.getInstance().setLockPermission(false);
                TrackedDialog.clear();
            }
        };
        DialogManager.show(activity, config);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        // Only the color row registers this listener, and the service is notified only while it
        // runs.
        if (item.getId() == R.id.preference_use_color_notification) {
            if (MusicPlayService.isRunning()) {
                MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNotification();
    }

    @Override
    public void onClick(View view) {
        if (view == notificationItem) {
            // The permission is checked again at tap time, so the dialog gets a fresh result.
            showPermissionDialog(pm.check(activity, 32));
        } else if (view == oldNotificationItem) {
            // isEnabled is the requested new state, the inverse of the current selection.
            boolean isEnabled = !oldNotificationItem.isSelected();
            // The permission is demanded only when the config requires it, the permission row
            // reports it missing, and the user is switching the old style on. Switching it off
            // never asks. For example, true/true/true shows the dialog and leaves the selection
            // unchanged.
            boolean needsPermission = ConfigUtils.needNotificationPermission()
                    && notificationItem.isEnabled() && isEnabled;

            if (needsPermission) {
                showPermissionDialog(pm.check(activity, 32));
            } else {
                // The selection changes only on this branch, so cancelling the dialog leaves the
                // toggle as it was.
                oldNotificationItem.setSelected(isEnabled);
                updateColorItem(isEnabled);

                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
                }
            }
        }
    }
}
