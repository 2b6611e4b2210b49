/*
 * Shows the songs of one MusicSet passed as a Parcelable extra, in an AlbumMusicFragment placed in
 * the main container, with control fragments in two banner slots and a sliding-up panel.
 * startWithBanner also stores whether the banner ad area is shown. showFragment stacks further
 * pages over the current one or replaces it. updateFloatingButton defers the lookup of the current
 * page so the page can bind the floating button and list locator. Back presses go to the panel
 * first.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.fragment.AlbumMusicFragment;
import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.BannerCrossfadePanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;


import app.util.ViewUtils;

import skin.SkinConfig;

import theme.ImageBlurUtils;

import media.plus.music.musicplayer.R;

import base.BaseFragment;

public class ActivityAlbumMusic extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    public static void start(Context context, MusicSet album) {
        startWithBanner(context, album, false);
    }

    /**
     * start passes false, so a plain start hides the banner ad area in initView.
     */
    public static void startWithBanner(Context context, MusicSet album, boolean showBannerAd) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", album);
        intent.putExtra("KEY_SHOW_BANNER_AD", showBannerAd);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return ImageBlurUtils.resolveThemeStyle(this, skinConfig);
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animation) {
        FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
        if (animation)
            ts.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        if (addToBackStack) {
            BaseFragment old = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (old != null)
                ts.hide(old);
            ts.add(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
            ts.addToBackStack(null);
        } else {
            ts.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        }
        ts.commitAllowingStateLoss();
    }

    @Override
    public void updateFloatingButton() {
        // Posted to the button so the container lookup runs later than the current call, after the
        // transaction that initView commits just before it.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.onUpdateFloatingButton(floatingButton, locationView);
                } else {
                    floatingButton.bindRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ViewUtils.findViews(rootView, R.id.main_fragment_container);
        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.hide(false);

        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new BannerCrossfadePanelListener(slidingPanel));

        // Skipped after recreation, when the fragment manager restores the fragments itself; a
        // missing MusicSet leaves the container empty, and updateFloatingButton then unbinds the
        // button.
        if (savedInstanceState == null) {
            MusicSet musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            if (musicSet != null) {
                AlbumMusicFragment fragment;
                // Ids -5, -4 and -8 create the fragment with false as its second argument; every
                // other id passes true.
                if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                    fragment = AlbumMusicFragment.newInstance(musicSet, false);
                } else {
                    fragment = AlbumMusicFragment.newInstance(musicSet, true);
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                        .replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                        .replace(R.id.main_fragment_banner_2, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        }

        // The default of true keeps the banner area unless the extra is explicitly false; the null
        // check covers layouts without that view.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View bannerLayout = findViewById(R.id.main_adv_banner_layout);
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
        }

        // Runs on every initView, including after recreation, so restored pages also rebind the
        // button.
        updateFloatingButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    @Override
    public void onBackPressed() {
        // When the panel consumes the back press, the activity neither closes nor pops the back
        // stack.
        if (slidingPanel.handleBackPressed())
            return;
        super.onBackPressed();
    }

}
