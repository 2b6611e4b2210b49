package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.fragment.BottomControlFragment;
import app.fragment.MainFragment;
import app.fragment.SlidingMenuFragment;
import app.util.ShortcutUtil;

import base.BaseFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import media.plus.music.musicplayer.R;

import skin.SkinConfig;

import theme.ImageBlurUtils;

/**
 * The home screen: MainFragment with the mini player (BottomControlFragment) below it, the
 * shuffle button and list location button over it, and the SlidingMenuFragment drawer at the
 * start edge. Back closes an open drawer first. An audio file opened or shared from another app
 * (VIEW, SEND) is played through ShortcutUtil.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private SlidingMenuFragment menuFragment;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * The fragments are added on a fresh start only; after a recreation the framework restores
     * them, and the drawer menu is found again in its container.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        drawerLayout = findViewById(R.id.main_drawer_layout);
        floatButton = findViewById(R.id.main_float_button);
        floatButton.hide(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        if (savedInstanceState == null) {
            menuFragment = new SlidingMenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .replace(R.id.main_bottom_control_container, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .replace(R.id.main_menu_container, menuFragment, SlidingMenuFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            ShortcutUtil.handleShortcutIntent(this, getIntent());
        } else {
            menuFragment = (SlidingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_container);
        }
        if (menuFragment != null) {
            drawerLayout.addDrawerListener(menuFragment);
        }
        updateFloatingButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ShortcutUtil.handleShortcutIntent(this, intent);
    }

    /**
     * Opens the drawer menu, from the home toolbar's navigation button.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Posted so the home fragment is read once the pending transaction has run.
     */
    @Override
    public void updateFloatingButton() {
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onUpdateFloatingButton(floatButton, locationView);
                } else {
                    floatButton.bindRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    /**
     * The home title bar lies behind the status bar.
     */
    @Override
    protected int getStatusBarColor(SkinConfig skin) {
        return ImageBlurUtils.resolveThemeStyle(this, skin);
    }

    @Override
    protected void onDestroy() {
        if (menuFragment != null) {
            drawerLayout.removeDrawerListener(menuFragment);
        }
        super.onDestroy();
    }
}
