/*
 * Library screen: a toolbar with a custom title over a tab strip and a ViewPager2 of category
 * pages. The visible categories are loaded from MainTabHelper, and the inner adapter maps each
 * pager position to a visible tab id to get page titles and fragments. The saved tab index is
 * restored when the view is created and written back on pause. Toolbar menu actions and
 * floating-button updates are passed to the current page's child fragment, found by its tag in the
 * child fragment manager. Selecting a tab refreshes the activity's options menu and floating
 * button.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import base.BaseFragment;
import app.ui.adapter.FragmentTabAdapter;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.main.MainTabHelper;

import java.util.List;

import media.plus.music.musicplayer.R;

import util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtil;

public class LibraryFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private LibraryPagerAdapter pagerAdapter;
    private List<MainTabHelper.TabChild> categories;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    private void onNavigationClick(View view) {
        navigateBack();
    }

    private void selectCurrentTab() {
        // Calls onTabSelected directly for the tab that matches the pager's current page, so the
        // menu and floating button refresh for the restored page without a tap.
        this.onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_library);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(LibraryFragment.this::onNavigationClick);

        View titleView = inflater.inflate(R.layout.layout_library_title, null);
        // -1 is MATCH_PARENT for width and height, so the inflated title fills the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -1);
        toolbar.addView(titleView, layoutParams);
        ((TextView) titleView.findViewById(R.id.appwall_title)).setText(activity.getString(R.string.library).toUpperCase());
        titleView.findViewById(R.id.menu_appwall).setVisibility(View.GONE);

        tabLayout = view.findViewById(R.id.tab_layout);
        // adjustTabWidths only sizes the tabs that exist when the layout callback runs; attachTabs
        // adds them a few lines below.
        setupTabWidthListener();
        viewPager = view.findViewById(R.id.view_pager);
        // The adapter reads categories for its count and its mappings, so this list must be loaded
        // before the adapter is created and attached.
        categories = MainTabHelper.loadTabList();
        pagerAdapter = new LibraryPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabs(tabLayout, viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // Select the tab corresponding to the saved current index
        int savedIndex = MainTabHelper.getCurrentTabIndex(categories);
        // false skips the scroll animation, so the restored page shows at once.
        viewPager.setCurrentItem(savedIndex, false);
        // Posted so the selection callback runs after the pager has applied the restored item.
        viewPager.post(this::selectCurrentTab);
    }

    private void adjustTabWidths() {
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int tabCount = tabLayout.getTabCount();
        // Integer division: a 1080 px screen gives each tab a minimum of 270 px. It is only a
        // minimum, so a tab with a longer title stays wider.
        int desiredTabWidth = screenWidth / 4; // Show ~4 tabs on screen
        
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                android.view.View tabView = tab.view;
                tabView.setMinimumWidth(desiredTabWidth);
            }
        }
    }

    private void setupTabWidthListener() {
        if (tabLayout != null) {
            ViewUtil.doOnLayout(tabLayout, this::adjustTabWidths);
        }
    }

    @Override
    public void onUpdateFloatingButton(CustomFloatingActionButton fastScrollerView, RecyclerLocationView recyclerLocationView) {
        if (viewPager != null) {
            // Posted so the child fragment lookup happens after the pager has settled on its
            // current page.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The tag is built from the pager id and the current position, and it has
                        // to match the tag the adapter's fragments are registered under.
                        Fragment fragment = (Fragment) getChildFragmentManager().findFragmentByTag(pagerAdapter.createFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
                        if (fragment != null) {
                            ((BaseFragment) fragment).onUpdateFloatingButton(fastScrollerView, recyclerLocationView);
                        } else {
                            // With no page fragment found yet, the scroller is unbound instead of
                            // keeping a previous page's list.
                            fastScrollerView.bindRecyclerView(null, null);
                        }
                    } catch (Exception e) {
                        // Any exception from the lookup or the cast is printed and swallowed, so
                        // the floating button is simply left as it was.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Before the view exists there is no page to ask, so the base behaviour handles it.
            super.onUpdateFloatingButton(fastScrollerView, recyclerLocationView);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            ActivitySearch.start(activity);
        } else if (itemId == R.id.menu_more) {
            // The menu item's own view, looked up by its id, serves as the popup anchor.
            View anchorView = ((BaseActivity) activity).findViewById(item.getItemId());
            // getHost is non-null only while the fragment is attached, and the child fragment
            // manager is used only in that state.
            if (anchorView != null && getHost() != null) {
                String tag = pagerAdapter.createFragmentTag(viewPager.getId(), viewPager.getCurrentItem());
                Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                // Each page type opens its own menu; any other page type ignores the click.
                if (fragment instanceof MusicListFragment) {
                    ((MusicListFragment) fragment).showMorePopup(anchorView);
                } else if (fragment instanceof MusicSetFragment) {
                    ((MusicSetFragment) fragment).showMenu(anchorView);
                }
            }
        }
        // Returns true for every item, including ones it did not act on, so the click is treated
        // as handled.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the current tab index
        MainTabHelper.setCurrentTab(categories, viewPager.getCurrentItem());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Menu contents and the floating button depend on the page type, so both are rebuilt
        // whenever the selected tab changes.
        activity.invalidateOptionsMenu();
        activity.updateFloatingButton();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * A non-static inner class, because it reads the fragment's categories list and activity on
     * every call.
     */
    private final class LibraryPagerAdapter extends FragmentTabAdapter {

        public LibraryPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public String getTabTitle(int position) {
            // The pager position counts only shown tabs, and getVisibleTabId turns it into the
            // category's tab id.
            return MainTabHelper.getTabName(activity, MainTabHelper.getVisibleTabId(categories, position), true);
        }

        @Override
        public Fragment createFragment(int position) {
            return MainTabHelper.createTabFragment(activity, MainTabHelper.getVisibleTabId(categories, position));
        }

        @Override
        public int getItemCount() {
            // Must agree with getVisibleTabId: each position below this count has to map to a
            // shown tab.
            return MainTabHelper.countShownTabs(categories);
        }
    }
}
