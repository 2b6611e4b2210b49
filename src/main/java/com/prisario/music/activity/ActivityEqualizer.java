/*
 * Shows a two-page equalizer screen: a ViewPager2 with EqualizerFragment on page 0 and
 * EqualizerFragment2 on page 1, linked to a TabLayout. An EqualizerTouchHelper is created in
 * initData and sees every touch event first, through dispatchTouchEvent. initView calls that
 * helper, so initData must already have run. The helper is told which page is active, and the
 * selected page is stored in MusicPreferences so the screen reopens on it. The type dialog's
 * callback refreshes the preset list of the page-0 fragment.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.adapter.FragmentTabAdapter;
import audio.AudioEffectHelper;
import app.audio.util.EffectSupport;
import app.fragment.EqualizerFragment;
import app.fragment.EqualizerFragment2;
import app.main.EqualizerTouchHelper;
import app.util.MusicPreferences;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;

import media.plus.music.musicplayer.R;

import util.LayoutDirectionUtil;
import util.ScreenUtil;
import util.StatusBarUtil;

public class ActivityEqualizer extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    private EqualizerTouchHelper equalizerHelper;
    private ViewPager2 viewPager;
    private EqualizerPagerAdapter pagerAdapter;

    @Override
    protected boolean useStatusBar() {
        return false;
    }

    /**
     * Toggles touch interception on the ViewGroup the pager holds at index 0. Passing true lets a
     * child keep a drag instead of the pager turning the page. If that child is not a ViewGroup,
     * nothing happens.
     */
    public void setPagerDisallowIntercept(boolean disallow) {
        View inner = viewPager.getChildAt(0);
        if (inner instanceof ViewGroup) {
            ((ViewGroup) inner).requestDisallowInterceptTouchEvent(disallow);
        }
    }

    public EqualizerTouchHelper getEqualizerHelper() {
        return equalizerHelper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the helper consumes the event, true is returned before the view hierarchy sees it,
        // so neither the pager nor the fragments receive it.
        if (equalizerHelper.handleTouch(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        view.findViewById(R.id.equalizer_back).setOnClickListener(this);

        // The type button is hidden when EffectSupport.isSupported(1) is false; otherwise its
        // clicks open the type dialog in onClick.
        if (!EffectSupport.isSupported(1)) {
            findViewById(R.id.equalizer_type).setVisibility(View.GONE);
        } else {
            findViewById(R.id.equalizer_type).setOnClickListener(this);
        }

        TabLayout tabLayout = view.findViewById(R.id.equalizer_tab_layout);
        viewPager = view.findViewById(R.id.equalizer_view_pager);
        pagerAdapter = new EqualizerPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        int lastTab = MusicPreferences.getInstance().getEqLastTab();
        // The listener is added only after this restore, so the helper flag is set here by hand to
        // match the restored page.
        viewPager.setCurrentItem(lastTab);
        equalizerHelper.setEqTabActive(lastTab == 0);

        pagerAdapter.attachTabs(tabLayout, viewPager);
        // Registering after setCurrentItem keeps the restore from writing the same tab back to the
        // preferences.
        tabLayout.addOnTabSelectedListener(this);

        // In landscape the tabs scroll and wrap their content instead of filling the row.
        if (ScreenUtil.isLandscape(this)) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Created here because both dispatchTouchEvent and initView use it.
        equalizerHelper = new EqualizerTouchHelper(this);
        equalizerHelper.setThemeColor(LayoutDirectionUtil.getColor(this, R.color.color_theme));
        return super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (R.id.equalizer_back == v.getId()) {
            onBackPressed();
        } else if (R.id.equalizer_type == v.getId()) {
            // The callback runs after a type is chosen in the dialog, so page 0 re-reads its
            // presets.
            AudioEffectHelper.showTypeDialog(this, () -> reloadEqualizerFragment());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 = 均衡器，Tab 1 = 音量
        equalizerHelper.setEqTabActive(tab.getPosition() == 0);
        // Read back in initView to choose the starting page.
        MusicPreferences.getInstance().setEqLastTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void reloadEqualizerFragment() {
        // The tag is rebuilt from the pager id and position 0. If that fragment has not been
        // created yet, or is not an EqualizerFragment, nothing is refreshed.
        String tag = pagerAdapter.createFragmentTag(viewPager.getId(), 0);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof EqualizerFragment) {
            ((EqualizerFragment) fragment).refreshPresetAdapter();
        }
    }

    /**
     * Fixed two-page adapter. Position 0 is titled "EQ"; every other position is titled "VOL" and
     * gets EqualizerFragment2.
     */
    private final class EqualizerPagerAdapter extends FragmentTabAdapter {
        public EqualizerPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public String getTabTitle(int position) {
            return position == 0 ? "EQ" : "VOL";
        }

        @Override
        public androidx.fragment.app.Fragment createFragment(int position) {
            if (position == 0) return EqualizerFragment.newInstance();
            return EqualizerFragment2.newInstance();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
