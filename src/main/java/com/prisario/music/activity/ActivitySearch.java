/*
 * Hosts the search screen. On first creation it puts SearchFragment in the main container and two
 * control fragments in the banner slots of a sliding-up panel. showFragment later swaps the main
 * fragment, optionally with slide animations and a back-stack entry. updateFloatingButton lets
 * whichever fragment sits in the main container set up the floating button and location view, and
 * back presses go to the panel first.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.prisario.music.view.panel.BannerCrossfadePanelListener;

import skin.SkinConfig;

import media.plus.music.musicplayer.R;

import base.BaseFragment;

import app.fragment.SearchFragment;
import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;

import theme.ImageBlurUtils;


public class ActivitySearch extends BaseActivity {
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivitySearch.class));
    }

    @Override
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return ImageBlurUtils.resolveThemeStyle(this, skinConfig);
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean backPress, boolean custom) {
        // The fragment's simple class name becomes its tag. commitAllowingStateLoss lets the swap
        // commit even after state was saved, but such a change may not survive a restore.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (custom) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        }
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (backPress) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void updateFloatingButton() {
        // The lookup is deferred with post, so it runs in a later UI message rather than inside
        // the current call. With no fragment present, the button is unbound and the location view
        // hidden.
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.onUpdateFloatingButton(floatButton, locationView);
                } else {
                    floatButton.bindRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        floatButton = findViewById(R.id.main_float_button);
        // Both helpers start hidden until a fragment configures them through updateFloatingButton.
        floatButton.hide(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new BannerCrossfadePanelListener(slidingPanel));
        // Fragments are added only on first creation, because after recreation the fragment
        // manager restores them itself and replacing them again would rebuild them.
        if (savedInstanceState == null) {
            SearchFragment listMusicFragment = SearchFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, listMusicFragment,
                            listMusicFragment.getClass().getSimpleName())
                    .replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(),
                            BottomControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MainControlFragment.newInstance(),
                            MainControlFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        // Runs on every creation, whether restored or not; the post inside it defers the fragment
        // lookup.
        updateFloatingButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onBackPressed() {
        // The panel gets the first chance at back, and the normal back handling runs only if it
        // returns false.
        if (slidingPanel.handleBackPressed()) return;
        super.onBackPressed();
    }
}
