/*
 * Hosts a folder list screen: a status-bar spacer, a toolbar with an upper-cased title, back
 * navigation, and search and more menu items, with a MusicSetFragment placed as a child in the
 * container. Search opens ActivitySearch. The more item looks up its own view and asks the child
 * MusicSetFragment to show its menu anchored there.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;

import media.plus.music.musicplayer.R;

import util.StatusBarUtil;

import base.BaseFragment;

public class FolderFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;

    public static FolderFragment newInstance() {
        FolderFragment fragment = new FolderFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_folder;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getString(R.string.folder).toUpperCase());
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        toolbar.inflateMenu(R.menu.menu_fragment_album);
        toolbar.setOnMenuItemClickListener(this);

        // commitAllowingStateLoss lets the child be placed even after state has been saved, in
        // which case this change is not kept across a state restore.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, MusicSetFragment.newInstance(-6)).commitAllowingStateLoss();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_search) {
            ActivitySearch.start(activity);
        } else if (i == R.id.menu_more) {
            // The menu item id is also used as a view id to find an anchor; if no view is found,
            // or the fragment has no host, no menu is shown.
            View v = ((BaseActivity) activity).findViewById(item.getItemId());
            if (v != null && getHost() != null) {
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof MusicSetFragment) {
                    ((MusicSetFragment) fragment).showMenu(v);
                }
            }
        }
        // Every menu click is reported as handled, including ids with no branch.
        return true;
    }

    private void onNavigationClick(View view) {
        navigateBack();
    }
}
