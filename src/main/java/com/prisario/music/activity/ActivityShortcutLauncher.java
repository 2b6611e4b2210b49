/*
 * Handles launcher shortcuts and requests to open a single music set: the intent action chooses
 * between starting playback and finishing, or showing a fragment in the main container next to two
 * fixed control fragments. initData runs one-time app setup, guarded by AppContext's initialized
 * flag, before the base class continues; handleIntent is reached from initView on a fresh start
 * and from onNewIntent afterward. A music set parsed from the extras is checked against
 * PlaylistDatabase, and onDataLoaded closes the screen with a toast when it is absent.
 * showFragment and updateFloatingButton keep the floating button and index view bound to whichever
 * fragment sits in the container.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AdHelper;
import app.util.MusicSetUtil;
import app.util.ViewUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.prisario.music.view.panel.BannerCrossfadePanelListener;

import skin.SkinConfig;
import skin.SkinManager;

import startup.PlayerInitializer;

import theme.ImageBlurUtils;

import music.controller.AudioController;

import media.plus.music.musicplayer.R;

import common.AppContext;
import util.ToastUtil;

import base.BaseFragment;


import ads.AdManager;

import app.database.PlaylistDatabase;

import app.fragment.AlbumMusicFragment;
import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;
import app.fragment.SearchFragment;

public class ActivityShortcutLauncher extends BaseActivity {
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;

    /**
     * Shuffle and play act on AudioController and fall through to finish(); every other action
     * ends at the return after showing a fragment, so the screen stays open.
     */
    private void handleIntent(Intent intent) {
        String shortcutType = intent.getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(shortcutType)) {
            AudioController.getInstance().playMusicSetOrList(MusicSetUtil.createTracksSet(this), null);
        } else if ("com.prisario.music.ACTION_PLAY".equals(shortcutType)) {
            AudioController.getInstance().play();
        } else {
            BaseFragment targetFragment;
            if ("com.prisario.music.ACTION_SEARCH".equals(shortcutType)) {
                targetFragment = SearchFragment.newInstance();
            } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(shortcutType)) {
                targetFragment = AlbumMusicFragment.newInstance(MusicSetUtil.createRecentAddSet(this), false);
            } else {
                // Intents built by start() carry no action and land here; extra_type "music_set"
                // means extra_data is parsed into a MusicSet, as for start(context, "music_set",
                // data).
                String extraType = intent.getStringExtra("extra_type");
                String extraData = intent.getStringExtra("extra_data");
                MusicSet targetSet = null;
                if ("music_set".equals(extraType)) {
                    targetSet = MusicSetUtil.parseMusicSet(extraData);
                    // Only sets with an id above 1 get the existence check; a null parse, another
                    // extra_type or missing extras fall back to the recently added set below.
                    if (targetSet != null && targetSet.getId() > 1) {
                        loadData(targetSet);
                    }
                }
                if (targetSet == null) {
                    targetSet = MusicSetUtil.createRecentAddSet(this);
                }
                targetFragment = AlbumMusicFragment.newInstance(targetSet, false);
            }
            // Shown by replace with no back stack, so a later intent swaps out the previous page
            // instead of stacking on it.
            showFragment(targetFragment, false, false);
            return;
        }
        finish();
    }

    public static void start(Context context, String type, String data) {
        // No action is set, so handleIntent takes its extra_type branch for this intent.
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor(SkinConfig SkinConfig) {
        return ImageBlurUtils.resolveThemeStyle(this, SkinConfig);
    }

    @Override
    public void showFragment(BaseFragment pageFragment, boolean addToBackStack, boolean animate) {
        // The simple class name is the fragment tag, so two pages of the same class share one tag.
        String tag = pageFragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        }
        // With a back stack, the visible page is hidden and the new one added on top, keeping the
        // old one for Back; otherwise the container's content is replaced.
        if (addToBackStack) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (current != null) {
                transaction.hide(current);
            }
            transaction.add(R.id.main_fragment_container, pageFragment, tag);
        } else {
            transaction.replace(R.id.main_fragment_container, pageFragment, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets this run after state is saved, at the risk of the
        // transaction not being restored; every page shown also marks an interstitial as pending.
        transaction.commitAllowingStateLoss();
        AdHelper.setPendingInterstitial(true);
    }

    @Override
    public void updateFloatingButton() {
        // Posted so the fragment lookup runs on a later main-thread message, after a
        // just-committed transaction has had a chance to execute; with an empty container the
        // button is unbound and the index view kept hidden.
        this.floatButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (baseFragment != null) {
                    baseFragment.onUpdateFloatingButton(floatButton, locationView);
                } else {
                    floatButton.bindRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        ViewUtils.findViews(view, R.id.main_fragment_container);
        this.floatButton = findViewById(R.id.main_float_button);
        // Button and index view start hidden until a fragment claims them through
        // updateFloatingButton.
        this.floatButton.hide(false);
        this.locationView = findViewById(R.id.recyclerview_location);
        this.locationView.setAllowShown(false);
        this.slidingPanel = findViewById(R.id.main_sliding_up_panel);
        this.slidingPanel.addPanelSlideListener(new BannerCrossfadePanelListener(this.slidingPanel));
        // Only on a fresh start: after recreation the fragment manager restores the fragments
        // itself and the intent is not dispatched again.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName()).replace(R.id.main_fragment_banner_2, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).commitAllowingStateLoss();
            handleIntent(getIntent());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        String shortcutType = getIntent().getAction();
        // Shuffle and play finish and return true without calling super.initData or running the
        // one-time setup below.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(shortcutType)) {
            AudioController.getInstance().playMusicSetOrList(MusicSetUtil.createTracksSet(this), null);
            finish();
            return true;
        } else if ("com.prisario.music.ACTION_PLAY".equals(shortcutType)) {
            AudioController.getInstance().play();
            finish();
            return true;
        } else {
            // The initialized flag keeps this block from repeating while it stays set: it loads
            // the theme, initializes the ad SDK, preloads ads and starts the player.
            if (!AppContext.getInstance().isInitialized()) {
                AppContext.getInstance().setInitialized(true);
                SkinManager.getInstance().getThemeProvider().load(getApplicationContext());
                AdHelper.initAdSdk(getApplicationContext());
                AdManager.getInstance().preload(this, true);
                PlayerInitializer.getInstance().init();
            }
            return super.initData(bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // The sliding panel gets the first chance to consume Back; only when it declines does the
        // normal back handling run.
        if (!this.slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance go through the same dispatch as the first one.
        this.handleIntent(intent);
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected Object loadInBackground(Object object) {
        // 验证 MusicSet 是否真实存在
        if (object instanceof MusicSet) {
            MusicSet musicSet = (MusicSet) object;
            // The Boolean returned here is what onDataLoaded below tests.
            return PlaylistDatabase.getInstance().playlistExists(musicSet);
        }
        return super.loadInBackground(object);
    }

    @Override
    protected void onDataLoaded(Object object, Object result) {
        // 处理验证结果，如果 MusicSet 不存在则提示用户
        if (object instanceof MusicSet && result instanceof Boolean && !(Boolean) result) {
            ToastUtil.show(this, R.string.playlist_not_exit);
            finish();
        }
        super.onDataLoaded(object, result);
    }
}
