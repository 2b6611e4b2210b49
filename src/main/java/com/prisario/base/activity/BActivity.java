package com.prisario.base.activity;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.AppContext;

import skin.SkinConfig;
import skin.SkinManager;

import util.ScreenUtil;
import util.StatusBarUtil;

/**
 * Activity template. onCreate runs initApplication, then initData (true stops here, as when the
 * activity finished itself), setupStatusBar, inflates getLayoutId() into rootView, calls
 * initView, applies the current skin through onSkinChanged and finally registerPlayerListener.
 * From then until onDestroy, each skin change reaches onSkinChanged.
 */
public abstract class BActivity extends AppCompatActivity implements SkinManager.OnSkinChangedListener {

    /**
     * The inflated getLayoutId() layout, set as the content view.
     */
    protected View rootView;

    /**
     * Whether the screen is in landscape; kept up to date on configuration changes.
     */
    protected boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initApplication(getApplication());
        isLandscape = ScreenUtil.isLandscape(this);
        super.onCreate(savedInstanceState);
        if (initData(savedInstanceState)) {
            return;
        }
        setupStatusBar(savedInstanceState);
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        initView(rootView, savedInstanceState);
        onSkinChanged(SkinManager.getInstance().getCurrentSkin());
        SkinManager.getInstance().addListener(this);
        registerPlayerListener();
    }

    @Override
    protected void onDestroy() {
        SkinManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Binds the process-wide app state to the application. Runs first in every onCreate.
     */
    public void initApplication(Application application) {
        AppContext.getInstance().init(application);
    }

    /**
     * Reads intent and saved state before any view exists. Returning true ends onCreate there,
     * for an activity that finished or redirected itself.
     */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Lets the content draw under a transparent status bar when useStatusBar() is true.
     */
    protected void setupStatusBar(Bundle savedInstanceState) {
        if (useStatusBar()) {
            StatusBarUtil.initStatusBar(this, false, true);
        }
    }

    /**
     * Whether this activity draws under a transparent, skin-coloured status bar. Activities that
     * keep the system status bar return false.
     */
    protected boolean useStatusBar() {
        return true;
    }

    protected abstract int getLayoutId();

    /**
     * Finds and sets up the views of rootView.
     */
    protected abstract void initView(View rootView, Bundle savedInstanceState);

    /**
     * Applies the skin. Called once the views exist and again whenever the skin changes.
     */
    @Override
    public void onSkinChanged(SkinConfig config) {
    }

    /**
     * Registers the activity for player callbacks, last in onCreate.
     */
    protected void registerPlayerListener() {
    }

    /**
     * Whether this is the launcher activity, which sets the app up and so is never redirected.
     */
    protected boolean isLauncherActivity() {
        return false;
    }

    /**
     * Called when a configuration change turns the screen between portrait and landscape in a
     * running activity; isLandscape already holds the new value.
     */
    protected void onScreenModeChanged(boolean isLand) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = ScreenUtil.isLandscape(newConfig);
        if (land != isLandscape) {
            isLandscape = land;
            onScreenModeChanged(land);
        }
    }
}
