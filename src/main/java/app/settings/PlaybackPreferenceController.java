/*
 * Runs the playback section of settings. The switches for fading, shaking, simultaneous play,
 * swipe and gapless playback are handled in onPreferenceChanged. Other items go through onClick,
 * which opens a dialog fragment, starts an activity, or shows a list or confirm dialog. Picks from
 * list dialogs are saved in MusicPreferences, and the matching summary is redrawn. The keep-alive
 * item asks the system to exempt the app from battery optimisation and sets pendingBatteryRequest,
 * and onResume then reports success with a toast. Bluetooth auto-start needs BLUETOOTH_CONNECT
 * where it is required, and a PermissionEvent checks that item.
 */
package app.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.FadeDurationDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;

import dialog.TrackedDialog;
import dialog.DialogManager;
import dialog.NotificationHelper;

import app.util.ConfigFactory;
import app.util.MusicPreferences;

import common.ArrayHelper;
import common.AppLog;
import common.ConfigUtils;
import tools.RomUtils;
import util.ToastUtil;

import event.PermissionEvent;
import app.datamodel.BooleanHolder;
import app.datamodel.AudioEffectChangedEvent;

import music.controller.AudioController;
import music.controller.EffectManager;
import music.controller.QualityLogoSetting;
import music.controller.ShakeController;

import widget.MediaSessionManager;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.ActivityDeletedMusic;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class PlaybackPreferenceController extends BasePreferenceController implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {

    /**
     * Runtime permission checked and requested for bluetooth auto-start whenever ConfigUtils says
     * bluetooth permission is required.
     */
    public static final String[] bluetoothPermissions = {"android.permission.BLUETOOTH_CONNECT"};

    private final PreferenceItemView bluetoothLyricItem;
    private final PreferenceItemView shakeLevelItem;
    private final PreferenceItemView queueSearchItem;
    private final PreferenceItemView timeForwardBackwardItem;
    private final PreferenceItemView swipeChangeItem;
    private final PreferenceItemView gaplessItem;
    private final PreferenceItemView fadeDurationItem;
    private final PreferenceItemView bluetoothAutoStartItem;

    private View timeForwardBackwardDivider;

    private View shakeLevelDivider;

    /**
     * Set when a battery-whitelist screen is launched; onResume clears it and checks whether the
     * exemption was granted.
     */
    private boolean pendingBatteryRequest;

    public PlaybackPreferenceController(BaseActivity activity) {
        super(activity);
        // initialize
        PreferenceItemView volumeFadeItem = activity.findViewById(R.id.preference_volume_fade);
        volumeFadeItem.setOnPreferenceChangedListener(this);
        PreferenceItemView shakeMusicItem = activity.findViewById(R.id.preference_shake_change_music);
        shakeMusicItem.setOnPreferenceChangedListener(this);
        PreferenceItemView simultaneousPlayItem = activity.findViewById(R.id.preference_simultaneous_play);
        simultaneousPlayItem.setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);
        activity.findViewById(R.id.preference_deleted_songs).setOnClickListener(this);
        timeForwardBackwardItem = activity.findViewById(R.id.preference_time_forward_backward);
        timeForwardBackwardDivider = activity.findViewById(R.id.preference_time_forward_backward_divider);
        timeForwardBackwardItem.setOnClickListener(this);
        updateTimeForwardSummary();
        bluetoothLyricItem = activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyricItem.setOnClickListener(this);
        PreferenceItemView keepAliveItem = activity.findViewById(R.id.preference_keep_alive_background);
        // Battery-optimisation exemptions exist only from API 23 (M), so below that the item and
        // its divider are hidden.
        if (ConfigUtils.isAtLeastM()) {
            keepAliveItem.setOnClickListener(this);
        } else {
            keepAliveItem.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_keep_alive_background_divider).setVisibility(View.GONE);
        }
        shakeLevelItem = activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider = activity.findViewById(R.id.preference_shake_level_divider);
        shakeLevelItem.setOnClickListener(this);
        updateShakeLevelSummary();
        queueSearchItem = activity.findViewById(R.id.preference_queue_for_searching);
        queueSearchItem.setOnClickListener(this);
        updateQueueSummary();
        swipeChangeItem = activity.findViewById(R.id.preference_swipe_change_songs);
        swipeChangeItem.setOnPreferenceChangedListener(this);
        gaplessItem = activity.findViewById(R.id.preference_gapless_playback);
        gaplessItem.setOnPreferenceChangedListener(this);
        fadeDurationItem = activity.findViewById(R.id.preference_fade_duration);
        fadeDurationItem.setOnClickListener(this);

        bluetoothAutoStartItem = activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothAutoStartItem.setOnClickListener(this);
        // A stored on state is cleared when the permission is required but missing, so the item
        // does not open showing on without BLUETOOTH_CONNECT.
        if (bluetoothAutoStartItem.isSelected()) {
            if (ConfigUtils.isBluetoothPermissionRequired()) {
                if (!PermissionUtil.hasPermissions(activity, bluetoothPermissions)) {
                    bluetoothAutoStartItem.setSelected(false);
                }
            }
        }

        updateFadeDurationSummary();
    }

    /**
     * Positive button of the lyric dialog: it dismisses the dialog, checks the item and then
     * enables lyrics in the media session.
     */
    private void onBluetoothLyricConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        bluetoothLyricItem.setSelected(true);
        MediaSessionManager.getInstance().setLyricsEnabled(true);
    }

    /**
     * values is the same array the list was built from, so the position maps straight to seconds.
     * For example, position 4 stores 30.
     */
    private void onTimeForwardSelected(final int[] values, AdapterView<?> parent, View view, int position, long id) {
        TrackedDialog.clear();
        int seconds = values[position];
        MusicPreferences.getInstance().putInt("time_forward_backward", seconds);
        updateTimeForwardSummary();
    }

    /**
     * A failure toast appears only when every launch in requestBatteryWhitelist failed or the API
     * level is below M.
     */
    private void onAvoidStopConfirm(DialogInterface dialog, int which) {
        TrackedDialog.clear();
        if (!requestBatteryWhitelist(activity)) {
            ToastUtil.show(activity, R.string.open_permission_failed);
        }
    }

    /**
     * The position is the stored mode: 0 is all songs and 1 is search result, matching
     * updateQueueSummary.
     */
    private void onQueueSelected(AdapterView<?> parent, View view, int position, long id) {
        TrackedDialog.clear();
        MusicPreferences.getInstance().putInt("queue_for_searching", position);
        updateQueueSummary();
    }

    /**
     * Tries up to three screens in order and returns true on the first one that starts. On MIUI
     * that is the MIUI hidden-apps page, then the per-app ignore-battery-optimisation request,
     * then the general battery-optimisation settings list. Each failure is logged before the next
     * screen is tried; false means none started.
     */
    private boolean requestBatteryWhitelist(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Set before any launch so that onResume checks the result once the user returns. If every
        // launch fails, it stays set and onResume just clears it.
        pendingBatteryRequest = true;
        if (RomUtils.isMiui()) {
            try {
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                    "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                intent.putExtra("package_name", context.getPackageName());
                // NEW_TASK lets the intent start from any Context, not only from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                AppLog.error(PlaybackPreferenceController.class.getSimpleName(), e);
            }
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The request names this app through a package: URI built from its package name.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            AppLog.error(PlaybackPreferenceController.class.getSimpleName(), e);
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            AppLog.error(PlaybackPreferenceController.class.getSimpleName(), e);
        }
        return false;
    }

    private void updateFadeDurationSummary() {
        int duration;
        // With gapless playback on (the default), the fade shown is 0. Otherwise the stored
        // milliseconds are shown as whole seconds by integer division: 3000 gives 3 and 2500 gives
        // 2.
        if (MusicPreferences.getInstance().getBoolean("gapless_playback", true)) {
            duration = 0;
        } else {
            duration = MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
        }
        fadeDurationItem.setTips(duration + " " + activity.getString(R.string.seconds));
    }

    private void updateTimeForwardSummary() {
        // 15 seconds is shown when nothing is stored, the same default the dialog uses.
        int time = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        timeForwardBackwardItem.setTips(time + "s");
    }

    private void showBluetoothLyricDialog() {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.bluetooth_lyric_dialog_title);
        config.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveText = activity.getString(R.string.confirm);
        config.positiveListener = this::onBluetoothLyricConfirm;
        DialogManager.show(activity, config);
    }

    private void showTimeForwardDialog() {
        // Fixed choices in seconds. Both the list labels and onTimeForwardSelected index this
        // array, so it has to stay shared through the lambda.
        final int[] values = {5, 10, 15, 20, 30, 60};
        final int count = values.length;
        List<String> list = new ArrayList<>(2);
        for (int i = 0; i < count; i++) {
            list.add(values[i] + "s");
        }
        int seconds = MusicPreferences.getInstance().getInt("time_forward_backward", 15);

        NotificationHelper.NotificationConfig config = ConfigFactory.createPlayerConfig(activity);
        config.title = activity.getString(R.string.select_time);
        config.items = list;
        // The stored seconds are looked up in values to preselect a row; the default of 15 selects
        // index 2.
        config.selectedIndex = ArrayHelper.indexOf(values, seconds);
        config.selectedIconRes = R.drawable.vector_single_check_selector;
        config.itemClickListener = (parent, view, position, id) -> onTimeForwardSelected(values, parent, view, position, id);
        NotificationHelper.show(activity, config);
    }

    private void showAvoidStopDialog() {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.avoid_stop_title);
        config.message = activity.getString(R.string.avoid_stop_content);
        config.positiveText = activity.getString(R.string.grant_permission);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveListener = this::onAvoidStopConfirm;
        DialogManager.show(activity, config);
    }

    private void showQueueDialog() {
        List<String> list = new ArrayList<>(2);
        list.add(activity.getString(R.string.queue_all_songs));
        list.add(activity.getString(R.string.queue_search_result));
        NotificationHelper.NotificationConfig config = ConfigFactory.createPlayerConfig(activity);
        config.title = activity.getString(R.string.queue_for_searching);
        config.items = list;
        // The stored mode is used directly as the list index.
        config.selectedIndex = MusicPreferences.getInstance().getQueueSearchMode();
        config.itemClickListener = this::onQueueSelected;
        NotificationHelper.show(activity, config);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItem, boolean selected) {
        if (preferenceItem.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().setVolumeFade(selected);
        } else if (preferenceItem.getId() == R.id.preference_shake_change_music) {
            ShakeController.getInstance().setEnabled(selected);
        } else if (preferenceItem.getId() == R.id.preference_quality_logo) {
            QualityLogoSetting.setEnabled(selected);
        } else if (preferenceItem.getId() == R.id.preference_simultaneous_play) {
            EffectManager.getInstance().setSimultaneousEnabled(selected);
            if (selected) {
                // The tip dialog is shown only when the option is turned on.
                SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (preferenceItem.getId() == R.id.preference_swipe_change_songs) {
            // The swipe setting is dispatched as an event through AudioController rather than
            // applied here.
            AudioController.getInstance().dispatchEvent(new BooleanHolder(selected));
        } else if (preferenceItem.getId() == R.id.preference_gapless_playback) {
            // The gapless value is passed to setEffectEnabled. When gapless is turned off and the
            // stored fade is 0, 3000 ms is restored, so the summary shows 3 seconds instead of 0.
            AudioController.getInstance().setEffectEnabled(selected);
            if (!selected) {
                if (MusicPreferences.getInstance().getInt("fade_duration", 3000) == 0) {
                    MusicPreferences.getInstance().putInt("fade_duration", 3000);
                }
            }
            updateFadeDurationSummary();
        }
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof ShakeLevelDialog.ShakeLevelChangedEvent) {
            updateShakeLevelSummary();
        } else if (object instanceof AudioEffectChangedEvent) {
            // An effect change redraws the fade summary from the stored values and unchecks the
            // gapless item.
            updateFadeDurationSummary();
            gaplessItem.setSelected(false);
        } else if (object instanceof PermissionEvent) {
            // Any PermissionEvent checks the auto-start item; the event's contents are not read.
            bluetoothAutoStartItem.setSelected(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so each launch is checked only once. A granted exemption
        // shows a success toast, and a refusal shows nothing.
        if (pendingBatteryRequest) {
            pendingBatteryRequest = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                ToastUtil.show(activity, R.string.succeed);
            }
        }
    }

    @Override
    public void onClick(View v) {
        BaseDialog dialogFragment = null;
        if (v.getId() == R.id.preference_shake_level) {
            dialogFragment = ShakeLevelDialog.newInstance();
        } else if (v.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(activity);
        } else if (v.getId() == R.id.preference_deleted_songs) {
            ActivityDeletedMusic.start(activity);
        } else if (v.getId() == R.id.preference_bluetooth_lyric) {
            // Turning off takes effect at once. Turning on goes through a confirm dialog, whose
            // positive button checks the item.
            boolean selected = bluetoothLyricItem.isSelected();
            if (selected) {
                bluetoothLyricItem.setSelected(false);
                MediaSessionManager.getInstance().setLyricsEnabled(false);
            } else {
                showBluetoothLyricDialog();
            }
        } else if (v.getId() == R.id.preference_keep_alive_background) {
            // On M and above, an existing exemption shows a success toast instead of the dialog;
            // below M the click does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    ToastUtil.show(activity, R.string.succeed);
                    return;
                }
                showAvoidStopDialog();
            }
        } else if (v.getId() == R.id.preference_queue_for_searching) {
            showQueueDialog();
        } else if (v.getId() == R.id.preference_fade_duration) {
            dialogFragment = FadeDurationDialog.newInstance();
        } else if (v.getId() == R.id.preference_time_forward_backward) {
            showTimeForwardDialog();
        } else if (v.getId() == R.id.preference_bluetooth_auto_start) {
            // Turning off needs nothing. Turning on requests BLUETOOTH_CONNECT with request code
            // 11 when it is required and missing; after that request the item stays unchecked
            // until a PermissionEvent arrives. Otherwise the item is checked at once.
            boolean selected = bluetoothAutoStartItem.isSelected();
            if (selected) {
                bluetoothAutoStartItem.setSelected(false);
            } else {
                if (ConfigUtils.isBluetoothPermissionRequired() && !PermissionUtil.hasPermissions(activity, bluetoothPermissions)) {
                    DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
                    config.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                    PermissionUtil.request(new PermissionRequest.Builder(activity, 11, bluetoothPermissions).setDialogConfig(config).build());
                } else {
                    bluetoothAutoStartItem.setSelected(true);
                }
            }
        }
        if (dialogFragment != null) {
            dialogFragment.show(activity.getSupportFragmentManager(), null);
        }
    }

    public void updateQueueSummary() {
        // Mode 0 reads as all songs, and any other value reads as search result.
        String value = MusicPreferences.getInstance().getQueueSearchMode() == 0 ? activity.getString(R.string.queue_all_songs) :
            activity.getString(R.string.queue_search_result);
        queueSearchItem.setTips(value);
    }

    public void updateShakeLevelSummary() {
        // Maps the stored shake level to a display number, level * 15 + 1, truncated. For example,
        // 0 shows 1, 0.5 shows 8 (from 8.5) and 1 shows 16.
        int value = (int) (MusicPreferences.getInstance().getShakeLevel() * 15 + 1);
        shakeLevelItem.setTips(String.valueOf(value));
    }
}
