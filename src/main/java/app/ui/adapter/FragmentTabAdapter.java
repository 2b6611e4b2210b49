/*
 * Base class for ViewPager2 adapters whose pages are fragments with tab titles. Subclasses supply
 * the fragments and getTabTitle, and attachTabs links a TabLayout to the pager so that each tab
 * takes its title from getTabTitle.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class FragmentTabAdapter extends FragmentStateAdapter {

    public FragmentTabAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public FragmentTabAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    private void applyTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(getTabTitle(position));
    }

    /**
     * viewPagerId is ignored; the tag is "f" plus the item id. With the default id, which equals
     * the position, position 2 gives "f2".
     */
    public String createFragmentTag(int viewPagerId, int position) {
        return "f" + getItemId(position);
    }

    public abstract String getTabTitle(int position);

    public void attachTabs(TabLayout tabLayout, ViewPager2 viewPager) {
        // The pager must already have its adapter set, because attach creates the tabs from it and
        // keeps them in sync with the pager.
        new TabLayoutMediator(tabLayout, viewPager, this::applyTabTitle).attach();
    }
}
