/*
 * Controls the lock-screen section: the on/off item, the clock format and the background choice.
 * Turning the lock screen on first checks with PermissionManager using code 4. If an overlay grant
 * is needed, the user is sent to the overlay screen with request code 25, and onStart picks up the
 * result. For other missing permissions a dialog may offer the grant screen. The format and
 * background items open a list sheet through NotificationHelper, save the picked index in
 * MusicPreferences and then refresh their summary. A LockScreenEvent resyncs the switch from the
 * stored flag.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import permission.OverlayPermissionUtil;
import permission.PermissionCallback;
import permission.PermissionManager;
import permission.PermissionResult;

import music.controller.ScreenOnLockManager;

import app.util.ConfigFactory;
import app.util.MusicPreferences;

import utils.AvailabilityChecker;
import common.ConfigUtils;
import common.FlagUtils;

import dialog.TrackedDialog;
import dialog.DialogManager;
import dialog.NotificationHelper;

import app.datamodel.LockScreenEvent;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class LockScreenPreferenceController extends BasePreferenceController implements View.OnClickListener {

    /**
     * The singleton is looked up once and used both for checks and for grants.
     */
    private final PermissionManager permissionManager;

    private PreferenceItemView lockScreenItem;
    private PreferenceItemView lockTimeFormatItem;
    private PreferenceItemView lockBackgroundItem;

    public LockScreenPreferenceController(BaseActivity activity) {
        super(activity);
        permissionManager = PermissionManager.getInstance();
        lockScreenItem = activity.findViewById(R.id.preference_lock_screen);
        // The item defaults to on unless ConfigUtils says the lock screen is disabled by default.
        lockScreenItem.setDefaultValue(!ConfigUtils.isLockScreenDisabledByDefault());
        lockScreenItem.setOnClickListener(this);
        lockTimeFormatItem = activity.findViewById(R.id.preference_lock_time_format);
        lockTimeFormatItem.setOnClickListener(this);
        updateTimeFormatSummary();
        lockBackgroundItem = activity.findViewById(R.id.preference_lock_background);
        lockBackgroundItem.setOnClickListener(this);
        updateLockBackgroundSummary();
    }

    private void updateLockBackgroundSummary() {
        // Mode 0 shows the theme string and any other value shows the artwork string. When nothing
        // is stored, 1 (artwork) is used.
        int mode = MusicPreferences.getInstance().getInt("lock_background", 1);
        lockBackgroundItem.setTips(mode == 0 ? activity.getString(R.string.lock_screen_theme) : activity.getString(R.string.lock_screen_artwork));
    }

    private void updateTimeFormatSummary() {
        // The stored format is used directly as an index into time_format_array, so it has to stay
        // inside that array's bounds.
        int format = MusicPreferences.getInstance().getLockTimeFormat();
        String[] timeFormats = activity.getResources().getStringArray(R.array.time_format_array);
        lockTimeFormatItem.setTips(timeFormats[format]);
    }

    /**
     * Names the needed permission from the result. Confirming opens the grant flow and clears the
     * lock-permission prompt flag, so the check in onClick will not offer this dialog again. It
     * then clears the tracked dialog.
     */
    private void showLockScreenPermissionDialog(PermissionResult result) {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.permission_title);
        config.message = activity.getString(R.string.permission_lock_screen, result.getName());
        config.positiveText = activity.getString(R.string.permission_open);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionManager.grant(activity, result);
                MusicPreferences.getInstance().setLockPermission(false);
                TrackedDialog.clear();
            }
        };
        DialogManager.show(activity, config);
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof LockScreenEvent) {
            // Reads the stored flag, so the item matches whatever was last saved.
            lockScreenItem.setSelected(MusicPreferences.getInstance().isLockScreen());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Request code 25 matches the overlay request in onClick. That path returned before saving
        // anything, so a successful grant is what turns the lock screen on and starts the lock
        // manager.
        OverlayPermissionUtil.checkPermissionResult(activity, 25, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    MusicPreferences.getInstance().setLockScreen(true);
                    ScreenOnLockManager.getInstance().start();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        final NotificationHelper.NotificationConfig notificationConfig;
        if (v.getId() == R.id.preference_lock_time_format) {
            // Nothing happens while AvailabilityChecker reports unavailable. The background item
            // has the same guard.
            if (!AvailabilityChecker.isAvailable()) {
                return;
            }
            List<String> stringList = new ArrayList<>(2);
            stringList.add(activity.getString(R.string.time_format_auto));
            stringList.add(activity.getString(R.string.time_format_12));
            stringList.add(activity.getString(R.string.time_format_24));
            notificationConfig = ConfigFactory.createPlayerConfig(activity);
            notificationConfig.items = stringList;
            // Stored format and list position are offset by one. Stored 0 maps to position 1
            // (12h), 1 maps to position 2 (24h), and 2 maps to position 0 (auto). For example,
            // stored 2 gives (2+1)%3 = 0.
            notificationConfig.selectedIndex = (MusicPreferences.getInstance().getLockTimeFormat() + 1) % 3;
            notificationConfig.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TrackedDialog.clear();
                    // Inverse of the mapping above: position 0 stores 2, position 1 stores 0 and
                    // position 2 stores 1. For example, picking 24h at position 2 gives (2+2)%3 =
                    // 1.
                    int mode = (position + 2) % 3;
                    MusicPreferences.getInstance().setLockTimeFormat(mode);
                    updateTimeFormatSummary();
                }
            };
        } else if (v.getId() == R.id.preference_lock_screen) {
            // The new state is the opposite of the stored flag; the item's own checked state is
            // not read.
            boolean value = !MusicPreferences.getInstance().isLockScreen();
            if (value) {
                PermissionResult result = permissionManager.check(activity, 4);
                // A status of 0 or a null name skips all prompting, and the toggle goes ahead.
                if (result.getStatus() != 0 && result.getName() != null) {
                    // Status 1 with flag 2 in the permission bits goes to the overlay request and
                    // returns before anything is saved; onStart finishes turning the lock screen
                    // on if the grant succeeds.
                    if (result.getStatus() == 1 && FlagUtils.hasFlag(result.getPermissions(), 2)) {
                        OverlayPermissionUtil.requestPermission(activity,
                            activity.getString(R.string.permission_lock_screen, result.getName()), 25);
                        return;
                    }
                    // Otherwise the permission dialog is offered only while the lock-permission
                    // flag is still set, and the lock screen is turned on either way.
                    if (MusicPreferences.getInstance().isLockPermission()
                        && AvailabilityChecker.isAvailable()) {
                        showLockScreenPermissionDialog(result);
                    }
                }
            }
            MusicPreferences.getInstance().setLockScreen(value);
            // start is called after both enabling and disabling.
            ScreenOnLockManager.getInstance().start();
            return;
        } else if (v.getId() == R.id.preference_lock_background) {
            if (!AvailabilityChecker.isAvailable()) {
                return;
            }
            List<String> stringList = new ArrayList<>(2);
            stringList.add(activity.getString(R.string.lock_screen_theme));
            stringList.add(activity.getString(R.string.lock_screen_artwork));
            notificationConfig = ConfigFactory.createPlayerConfig(activity);
            notificationConfig.items = stringList;
            // The stored mode doubles as the list index: 0 is theme and 1 is artwork, the same
            // meaning updateLockBackgroundSummary uses.
            notificationConfig.selectedIndex = MusicPreferences.getInstance().getInt("lock_background", 1);
            notificationConfig.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TrackedDialog.clear();
                    // The position is saved as it is, so the list order has to keep the 0/1
                    // meaning the summary relies on.
                    MusicPreferences.getInstance().putInt("lock_background", position);
                    updateLockBackgroundSummary();
                }
            };
        } else {
            // Returning here means notificationConfig is definitely assigned on every path that
            // reaches the shared show call.
            return;
        }
        NotificationHelper.show(activity, notificationConfig);
    }
}
