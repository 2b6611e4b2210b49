/*
 * Hosts the settings screen as a list of preference controllers that initView builds and the
 * activity then drives: each lifecycle callback, skin change and event it receives is forwarded to
 * every controller in list order. Bluetooth permission results for request code 11 either send a
 * PermissionEvent to the controllers or reopen a permission dialog. Scroll position survives
 * recreation as a fraction of the content height, saved in onSaveInstanceState and applied after
 * the next layout in initView.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import event.PermissionEvent;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.permission.PermissionDialog;
import com.lb.library.permission.PermissionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import media.plus.music.musicplayer.R;

import skin.SkinConfig;

import app.util.ConfigFactory;

import util.StatusBarUtil;

import dialog.DialogManager;

import app.settings.BasePreferenceController;
import app.settings.PlaybackPreferenceController;
import app.settings.StatusBarLyricsPreferenceController;
import app.settings.EqualizerPreferenceController;
import app.settings.HiddenFolderPreferenceController;
import app.settings.LockScreenPreferenceController;
import app.settings.NotificationPreferences;
import app.settings.AboutPreferences;
import app.settings.PlaylistPreferences;
import app.settings.LibraryPreferenceController;
import app.settings.ReplayGainPreferences;
import app.settings.RemoveAdsPreferences;

public class ActivitySetting extends BaseActivity {
    /**
     * Filled in initView; every forwarding loop below walks it in insertion order, so controllers
     * added earlier see events and lifecycle calls first.
     */
    private final List<BasePreferenceController> items = new ArrayList<>();
    private ScrollView scrollView;

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        // Forwards whatever the base class delivers, plus the PermissionEvent raised locally, to
        // all controllers; each controller decides whether the object concerns it.
        Iterator<BasePreferenceController> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            iterator.next().onEvent(object);
        }
    }

    @Override
    public void onPermissionsDenied(int number, List<String> list) {
        // 11: bluetooth connect permission request
        if (number == 11) {
            // Other denied request codes are ignored; the dialog built here is given the same
            // request code 11.
            DialogManager.DialogConfig buildWidgetConfig = ConfigFactory.createDialogConfig(this);
            buildWidgetConfig.message = getString(R.string.permission_bluetooth_connect_ask_again);
            new PermissionDialog.Builder(this).setDialogConfig(buildWidgetConfig).setRequestCode(number).build().show();
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(navigationView -> onNavigationClick(navigationView));
        // Cleared first so a repeated initView does not stack a second set of controllers and
        // double every forwarded call.
        this.items.clear();
        this.items.add(new PlaybackPreferenceController(this));
        this.items.add(new StatusBarLyricsPreferenceController(this));
        this.items.add(new EqualizerPreferenceController(this));
        this.items.add(new HiddenFolderPreferenceController(this));
        this.items.add(new LockScreenPreferenceController(this));
        this.items.add(new NotificationPreferences(this));
        this.items.add(new AboutPreferences(this));
        this.items.add(new PlaylistPreferences(this));
        this.items.add(new LibraryPreferenceController(this));
        this.items.add(new ReplayGainPreferences(this));
        this.items.add(new RemoveAdsPreferences(this));
        this.scrollView = findViewById(R.id.setting_scroll_view);
        if (bundle != null) {
            // The saved fraction marks the bottom edge of the view, so subtracting the viewport
            // height gives the top. With content 4000 px, viewport 1000 px and fraction 0.375, the
            // target is 0.375 × 4000 − 1000 = 500. A missing key gives 0 and a negative target,
            // which ScrollView clamps to the top.
            final float savedScrollPercent = bundle.getFloat("scrollPercent", 0);
            // Posted because view and child heights are still zero before the first layout pass.
            this.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int i = ActivitySetting.this.scrollView.getHeight();
                    int height = ActivitySetting.this.scrollView.getChildAt(0).getHeight();
                    ActivitySetting.this.scrollView.scrollTo(0, (int) ((savedScrollPercent * ((float) height)) - ((float) i)));
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onPermissionsGranted(int number, List<String> list) {
        // Results for any other request code are not handled by this screen.
        if (number != 11) {
            return;
        }
        // The grant is rechecked against the whole bluetoothPermissions set; if any is still
        // missing, control goes to the same ask-again dialog as a denial.
        if (PermissionUtil.hasPermissions(this, PlaybackPreferenceController.bluetoothPermissions)) {
            onEvent(new PermissionEvent());
        } else {
            onPermissionsDenied(number, list);
        }
    }

    @Override
    protected void onActivityResult(int n, int n2, Intent intent) {
        super.onActivityResult(n, n2, intent);
        // Covers a result returned under request code 11 rather than through the permission
        // callbacks; controllers are notified only when every bluetoothPermissions entry is now
        // held.
        if (11 == n && PermissionUtil.hasPermissions(this, PlaybackPreferenceController.bluetoothPermissions)) {
            this.onEvent(new PermissionEvent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Controllers get onStop only here at destruction, while this class calls their onStart
        // only from onRestart below.
        for (BasePreferenceController basePreferenceController : this.items) {
            basePreferenceController.onStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (BasePreferenceController basePreferenceController : this.items) {
            basePreferenceController.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BasePreferenceController basePreferenceController : this.items) {
            basePreferenceController.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ScrollView scrollView = this.scrollView;
        if (scrollView != null) {
            // save the bottom edge of the visible area relative to the content height
            int scrollY = scrollView.getScrollY();
            int height = this.scrollView.getHeight();
            // Saves (scrollY + viewport height) / content height, the share of content above the
            // visible bottom edge; scrollY 500, viewport 1000 and content 4000 give 0.375.
            int height2 = this.scrollView.getChildAt(0).getHeight();
            // A zero content height would divide by zero, so nothing is saved and the restore
            // falls back to 0.
            if (height2 > 0) {
                bundle.putFloat("scrollPercent", (float) (scrollY + height) / height2);
            }
        }
    }

    @Override
    public void onSkinChanged(SkinConfig SkinConfig2) {
        super.onSkinChanged(SkinConfig2);
        // Each controller restyles its own views after the base activity has applied the new skin.
        for (BasePreferenceController basePreferenceController : this.items) {
            basePreferenceController.onConfigChanged(SkinConfig2);
        }
    }
}
