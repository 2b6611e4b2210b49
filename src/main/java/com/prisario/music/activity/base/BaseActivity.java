/*
 * Shared lifecycle wiring on top of BActivity for the app's screens. Context creation and
 * configuration changes pass through LocaleHelper. initData sends screens to the start screen
 * while the app context is not set up, and returns true after doing so. onDestroy undoes what
 * others set up: popups, the locale hook and the player listener that registerPlayerListener
 * added. Media and volume keys are consumed on both down and up. Most callbacks are empty hooks.
 * loadData pairs loadInBackground with onDataLoaded across threads.
 */
package com.prisario.music.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.BannerAd;

import app.dialog.ArtworkManageDialog;
import app.dialog.ResumePlayDialog;
import app.util.AdHelper;
import app.util.RingtoneHelper;

import com.prisario.base.activity.BActivity;
import app.database.BackgroundTasks;
import base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;
import com.lb.library.permission.PermissionUtil;

import skin.OnTextColorListener;
import skin.SkinConfig;
import skin.SkinManager;

import rating.AppRatePrompt;
import theme.ImageBlurUtils;

import music.controller.AudioController;
import music.controller.EffectManager;

import popup.BasePopup;

import common.AppContext;
import util.LayoutDirectionUtil;
import util.StatusBarUtil;

import locale.LocaleHelper;

import widget.MediaSessionManager;

import listener.MusicListener;

import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * Base of the app's activities: locale, media and volume keys, permission results, the skin with
 * its status bar, player callbacks, background loads (loadData) and the fragment-host hooks. Until
 * the app is set up, any activity but the launcher redirects to the start screen.
 */
public abstract class BaseActivity extends BActivity
        implements OnTextColorListener, MusicListener, PermissionUtil.Callback {

    /**
     * The class name of the screen this process last redirected to the start screen; the start
     * screen opens it, and no name that only an intent gives.
     */
    protected static String redirectedClassName;

    /**
     * Passes the same flag as both initial and animation.
     */
    public void showBanner(BannerAd bannerAd, boolean animation) {
        showBannerWithState(bannerAd, animation, animation);
    }

    public void showBannerWithState(BannerAd bannerAd, boolean initial, boolean animation) {
    }

    /**
     * Transparent by default; subclasses override it, and onSkinChanged reads it together with the
     * two getters below.
     */
    protected int getStatusBarColor(SkinConfig skinResPackage) {
        return android.graphics.Color.TRANSPARENT;
    }

    protected boolean isStatusBarLight(SkinConfig skinResPackage) {
        return skinResPackage.isLightStatusBar();
    }

    protected boolean isStatusBarTint(SkinConfig skinResPackage) {
        return skinResPackage.isTintStatusBar();
    }

    /**
     * The empty player callbacks here and below are hooks that subclasses override to react to
     * playback.
     */
    @Override
    public void onPlayingChanged(boolean playing) {

    }

    @Override
    public void updateProgress(int progress) {

    }

    @Override
    public void onEvent(Object event) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before the activity builds its resources, makes every screen use
        // LocaleHelper's context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void updateModeIcon() {

    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void finish() {
        super.finish();
        // The same animation pair is set in startActivityForResult, so opening and closing screens
        // look alike.
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
        new AppRatePrompt().init(application);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        LocaleHelper.init(this, savedInstanceState);
        AdHelper.handleIntent(getIntent());
        if (!isLauncherActivity() && !AppContext.getInstance().isInitialized()) {
            Intent intent = LayoutDirectionUtil.createLayoutIntent(getIntent());
            Class<?> targetClass = ImageBlurUtils.getTargetActivity();
            intent.setClass(this, targetClass);
            intent.putExtra("KEY_TARGET_CLASS_NAME", this.getClass().getName());
            redirectedClassName = this.getClass().getName();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its requestCode, is also passed to ArtworkManageDialog.
        ArtworkManageDialog.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // super receives the configuration LocaleHelper returns, not the raw one, and this
        // activity's popups are dismissed on every change.
        super.onConfigurationChanged(LocaleHelper.updateConfiguration(this, newConfig));
        BasePopup.dismissForActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissal, locale release and listener removal run before super.onDestroy;
        // removeListener pairs with registerPlayerListener.
        BasePopup.dismissForActivity(this);
        LocaleHelper.release(this);
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                MediaButtonReceiver.togglePlay();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().playNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().previous();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (MediaSessionManager.getInstance().canShowControls()) {
                    AudioController.getInstance().play();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                EffectManager.getInstance().setVolumeVisible(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                EffectManager.getInstance().setVolumeVisible(false);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                EffectManager.getInstance().stopVolumeAdjust();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reused activities get the same intent handling that initData gives new ones.
        AdHelper.handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to PermissionUtil with this activity as callback, which leads to the empty
        // onPermissionsGranted and onPermissionsDenied hooks that subclasses can override.
        PermissionUtil.dispatch(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RingtoneHelper.handleRingtoneRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.onResumed(this);
        // The pending flag is cleared before the dialog is shown, so it appears once per pending
        // resume; the launcher never shows it.
        if (!isLauncherActivity() && EffectManager.getInstance().isResumePending()) {
            EffectManager.getInstance().setResumePending(false);
            ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onSkinChanged(SkinConfig skin) {
        SkinManager.getInstance().applySkin(rootView, skin, this);
        // The status bar is styled only when useStatusBar() is true, using the overridable tint,
        // light and color getters, with 0 as the third argument.
        if (useStatusBar()) {
            StatusBarUtil.setStatusBar(this, isStatusBarTint(skin), 0, isStatusBarLight(skin),
                    getStatusBarColor(skin));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    protected void registerPlayerListener() {
        AudioController.getInstance().addListener(this);
    }

    @Override
    public boolean apply(SkinConfig skin, Object pref, View view) {
        return false;
    }

    @Override
    public void refresh() {

    }

    /**
     * Runs loadInBackground(null) off the main thread and hands its result to onDataLoaded.
     */
    protected void loadData() {
        loadData(null);
    }

    /**
     * Runs loadInBackground(param) on a background thread, then onDataLoaded(param, result) on the
     * main thread unless the activity is destroyed by then. Loads are not cancelled, so several
     * may run at once.
     */
    protected void loadData(final Object param) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadInBackground(param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The background half of loadData.
     */
    protected Object loadInBackground(Object param) {
        // Returns null unless overridden, so a plain loadData hands null to onDataLoaded.
        return null;
    }

    /**
     * The main-thread half of loadData, with the param the load was started with.
     */
    protected void onDataLoaded(Object param, Object result) {
    }

    /**
     * Shows the fragment in this activity's fragment container, optionally on the back stack and
     * with a slide. Activities that host swappable fragments override it; this one shows nothing.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animate) {
    }

    /**
     * Binds the floating button to the fragment now in the container. Called when that fragment
     * or its list changes; activities without the button ignore it.
     */
    public void updateFloatingButton() {
    }

}
