/*
 * Hosts one library page chosen by the int musicSetId from the intent, with control fragments in
 * two banner slots, a sliding-up panel, and a floating button and list locator that the current
 * page binds. start packs the id and initData reads it. initView builds the views and, on a fresh
 * start, commits the page fragment. onResume then asks the page to bind the button, and back
 * presses go to the panel first.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.BannerCrossfadePanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.fragment.BottomControlFragment;
import app.fragment.FolderFragment;
import app.fragment.LibraryFragment;
import app.fragment.MainControlFragment;
import app.fragment.MusicSetFragment;
import app.fragment.PlaylistFragment;

import skin.SkinConfig;

import theme.ImageBlurUtils;

import media.plus.music.musicplayer.R;

import util.StatusBarUtil;

import base.BaseFragment;

public class ActivityAlbum extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;
    private int musicSetId;

    /**
     * Passes the id as an int extra under KEY_MUSIC_SET, which initData reads back.
     */
    public static void start(Context context, int musicSetId) {
        Intent intent = new Intent(context, ActivityAlbum.class);
        intent.putExtra("KEY_MUSIC_SET", musicSetId);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return ImageBlurUtils.resolveThemeStyle(this, skinConfig);
    }

    @Override
    public void updateFloatingButton() {
        // The current page decides what the button and locator follow. With no page, the button is
        // unbound and the locator stays hidden.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment != null) {
            fragment.onUpdateFloatingButton(this.floatingButton, this.locationView);
        } else {
            this.floatingButton.bindRecyclerView(null, null);
            this.locationView.setAllowShown(false);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        floatingButton = findViewById(R.id.main_float_button);
        // Starts hidden without a slide; it shows only once a bound list scrolls up or show is
        // called.
        floatingButton.hide(false);

        locationView = rootView.findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new BannerCrossfadePanelListener(slidingPanel));

        // Only on a fresh start; after recreation the fragment manager brings the existing
        // fragments back, so replacing them again is skipped.
        if (savedInstanceState == null) {
            BaseFragment fragment;
            // -1 gives LibraryFragment, -5, -4 and -8 give MusicSetFragment with that id, -6 gives
            // FolderFragment, and any other id gives PlaylistFragment.
            if (musicSetId == -1) {
                fragment = LibraryFragment.newInstance();
            } else if (musicSetId == -5 || musicSetId == -4 || musicSetId == -8) {
                fragment = MusicSetFragment.newInstance(musicSetId);
            } else if (musicSetId == -6) {
                fragment = FolderFragment.newInstance();
            } else {
                fragment = PlaylistFragment.newInstance();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                    .replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .commit();
        }
        BannerAdsContainer advBannerLayout = findViewById(R.id.main_adv_banner_layout);
        // Ads are enabled only for ids -1 and -6.
        advBannerLayout.setAdEnable(musicSetId == -1 || musicSetId == -6);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // A missing extra falls back to -5, which initView maps to MusicSetFragment.
            musicSetId = getIntent().getIntExtra("KEY_MUSIC_SET", -5);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page and its list exist by now, so the button and the locator can follow it.
        updateFloatingButton();
    }

    @Override
    public void onBackPressed() {
        // When the panel consumes the back press, the activity stays open.
        if (slidingPanel.handleBackPressed())
            return;
        super.onBackPressed();
    }

}
