package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtil;
import com.prisario.music.activity.base.BaseActivity;

import ads.AdManager;

import app.util.AdHelper;
import app.util.ShortcutUtil;

import common.AppContext;

import java.util.List;

import media.plus.music.musicplayer.R;

import skin.SkinManager;

import startup.PlayerInitializer;

/**
 * The launcher. Once per process it does the app's cold start (the saved skin, the ad SDK, the
 * player, the launcher shortcuts), asks for the permission to read the device's audio where the
 * platform has one to ask, then opens the activity the user was sent here from (named under
 * "KEY_TARGET_CLASS_NAME" by BaseActivity's not-ready redirect) with the original intent's
 * action, data and extras, or else MainActivity, and finishes. It shows no splash ad.
 */
public class WelcomeActivity extends BaseActivity {

    private static final int REQUEST_READ_AUDIO = 1;

    @Override
    protected boolean isLauncherActivity() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    /**
     * With the permission granted the target opens at once and no view is built. Otherwise the
     * skinned background shows behind the system's permission dialog, which is asked for only on
     * the first creation (after a recreation its answer still arrives here).
     */
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (super.initData(savedInstanceState)) {
            return true;
        }
        prepareApp();
        String permission = getAudioPermission();
        if (PermissionUtil.hasPermissions(this, permission)) {
            openTarget();
            return true;
        }
        if (savedInstanceState == null) {
            PermissionUtil.request(new PermissionRequest.Builder(this, REQUEST_READ_AUDIO, permission).build());
        }
        return false;
    }

    /**
     * The app-wide setup, once per process. The flag is set first, so a second launch does not
     * repeat it.
     */
    private void prepareApp() {
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().setInitialized(true);
            SkinManager.getInstance().getThemeProvider().load(getApplicationContext());
            AdHelper.initAdSdk(getApplicationContext());
            AdManager.getInstance().preload(this, true);
            PlayerInitializer.getInstance().init();
            ShortcutUtil.createShortcuts(getApplicationContext());
        }
    }

    /**
     * READ_MEDIA_AUDIO from Android 13 on, READ_EXTERNAL_STORAGE before (granted at install below
     * Android 6).
     */
    private static String getAudioPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * A denied permission still opens the app: the library stays empty until a scan that has it.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_READ_AUDIO) {
            openTarget();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_READ_AUDIO) {
            openTarget();
        }
    }

    /**
     * The redirecting activity gets back the action, data and extras it was started with; only
     * the screen that this process redirected here is accepted as the target.
     */
    private void openTarget() {
        Intent source = getIntent();
        Intent intent = new Intent(this, MainActivity.class);
        Class<?> target = findTarget(source.getStringExtra("KEY_TARGET_CLASS_NAME"));
        if (target != null) {
            intent.setClass(this, target);
            intent.setAction(source.getAction());
            intent.setDataAndType(source.getData(), source.getType());
        }
        if (source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        intent.removeExtra("KEY_TARGET_CLASS_NAME");
        startActivity(intent);
        finish();
    }

    private static Class<?> findTarget(String className) {
        if (className == null || !className.equals(redirectedClassName)) {
            return null;
        }
        redirectedClassName = null;
        try {
            Class<?> target = Class.forName(className);
            if (BaseActivity.class.isAssignableFrom(target) && target != WelcomeActivity.class) {
                return target;
            }
        } catch (ClassNotFoundException e) {
            // An unknown name falls back to the home screen.
        }
        return null;
    }
}
