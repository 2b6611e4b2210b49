/*
 * Shows the detail screen for one music set: a collapsing header with the set's cover, a toolbar
 * menu, and a child MusicListFragment that holds the song list. onViewCreated must run first,
 * because it assigns musicSet and the view fields that every later call reads; setupToolbar then
 * starts the load and adds the child list. The base class's loadData cycle runs loadInBackground,
 * which fills the set in place from PlaylistDatabase, and then onDataLoaded, which pushes the
 * name, cover and drag state into the views. Rename events and floating-button updates reach this
 * fragment after that, and the button updates are passed on to the child list.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import base.BaseFragment;
import app.database.PlaylistDatabase;
import app.datamodel.MusicSetPair;
import app.popupmenu.MusicSetMorePopup;
import skin.SkinConfig;
import skin.SkinManager;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import dialog.TrackedDialog;
import util.LayoutDirectionUtil;
import androidx.core.math.MathUtils;
import app.util.MusicSetUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import app.util.ToolbarUtils;
import app.view.coordinator.CoordinatorUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.behavior.AppBarStateListener;
import com.prisario.music.view.index.RecyclerLocationView;

import media.plus.music.musicplayer.R;

/**
 * 文件夹，艺术家等歌曲详情
 */
public class AlbumMusicFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private MaskImageView albumCover;
    /**
     * Assigned in onViewCreated and never null afterwards; loadInBackground fills it in place and
     * onEvent changes its name.
     */
    private MusicSet musicSet;
    /**
     * Set only as a side effect of getArgumentSet and read when the child list is created.
     */
    private boolean showAppWall;

    /**
     * The argument keys "set" and "showAppWall" must match the keys read back in getArgumentSet.
     */
    public static AlbumMusicFragment newInstance(MusicSet musicSet, boolean showAppWall) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("set", musicSet);
        arguments.putBoolean("showAppWall", showAppWall);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void onNavigationClick(View view) {
        navigateBack();
    }

    /**
     * Falls back to a tracks set when there are no arguments or no parcelled set, so callers can
     * use the result without a null check.
     */
    private MusicSet getArgumentSet() {
        MusicSet musicSet = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicSet = bundle.getParcelable("set");
            showAppWall = bundle.getBoolean("showAppWall");
        }
        return musicSet == null ? MusicSetUtil.createTracksSet(activity) : musicSet;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A match on either the old or the new set catches the rename whether the held set equals
        // the old state or the new one; only the name is copied over.
        if (event instanceof MusicSetPair) {
            MusicSetPair musicSetPair = (MusicSetPair) event;
            MusicSet oldSet = musicSetPair.getFirst();
            MusicSet newSet = musicSetPair.getSecond();
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    /**
     * Returns the same set object it was given, after loadSet has filled it in place, so
     * onDataLoaded reads the refreshed values straight from the field.
     */
    @Override
    protected Object loadInBackground(Object object) {
        PlaylistDatabase.getInstance().loadSet(musicSet);
        return musicSet;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must come first, because the app-bar listener and setupToolbar both read musicSet.
        musicSet = getArgumentSet();
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        ToolbarUtils.autoSizeTitle(toolbar);
        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // Transparent scrims keep a colour overlay from covering the cover image or the status bar
        // while the header collapses.
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        if (LayoutDirectionUtil.isRtl(activity)) {
            collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        } else {
            collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        }
        albumCover = rootView.findViewById(R.id.musicset_album);
        ((AppBarLayout) rootView.findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateListener.State state) {
                // Only sets with id -5, -4 or -8 have the large cover header; while it is expanded
                // the status bar keeps dark styling, and once it is collapsed the bar follows the
                // current skin's setting.
                if (state == AppBarStateListener.State.EXPANDED) {
                    if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8)
                        StatusBarUtil.setLightStatusBar(activity, false);
                } else if (state == AppBarStateListener.State.COLLAPSED) {
                    if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                        SkinConfig data = SkinManager.getInstance().getCurrentSkin();
                        StatusBarUtil.setLightStatusBar(activity, data.isLightStatusBar());
                    }
                }
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                super.onOffsetChanged(appBarLayout, verticalOffset);
                // The cover fades as the bar scrolls: with a total range of 600 and an offset of
                // 300, alpha is 1 - 0.5 = 0.5. A range of 0 gives progress 0, which avoids
                // dividing by zero.
                int offset = Math.abs(verticalOffset);
                float f = appBarLayout.getTotalScrollRange();
                float alphaProgress = f > 0 ? (float) Math.abs(offset) / f : 0;
                albumCover.setAlpha(1 - alphaProgress);

                // The collapsing layout fades out while the remaining scroll shrinks from two
                // toolbar-halves to one. With a range of 600 and h = 56, an offset of 488 gives
                // (600-488-56)/56 = 1, an offset of 516 gives 0.5, and an offset of 544 or more
                // clamps to 0.
                float h = toolbar.getHeight() * 0.5f;
                float collapseFraction = MathUtils.clamp((appBarLayout.getTotalScrollRange() - offset - h) / h, 0, 1);
                collapsingToolbar.setAlpha(collapseFraction);
            }
        });
        setupToolbar();
    }

    @Override
    protected void onDataLoaded(Object object, Object result) {
        // The title is enabled only for the large-header sets, because setupToolbar turns it off
        // for all others, so only those sets get a cover. The check on the activity also keeps an
        // image load from starting on a destroyed activity.
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            MusicImageLoader.loadSetCover(albumCover, musicSet, IconResources.largeIcon(musicSet.getId()));
        }
        toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // Dragging the coordinator is allowed only when the set holds at least one song.
        CoordinatorUtils.setDragEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
        // For large-header sets the header height is 60% of the screen width, so a 1080-pixel-wide
        // screen gives 648.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            params.height = (int) (ScreenUtil.getScreenWidth(activity) * 0.6f);
            collapsingToolbar.setLayoutParams(params);
            albumCover.setMaskColor(0x33000000);
            MusicImageLoader.loadSetCover(albumCover, musicSet, IconResources.largeIcon(musicSet.getId()));
            toolbar.setTag("ignore");
        } else {
            // Other sets show no collapsing title and take their toolbar styling from the skin.
            collapsingToolbar.setTitleEnabled(false);
            SkinManager.getInstance().applySkin(toolbar, null, "toolbar");
        }
        MenuItem appWallItem = toolbar.getMenu().findItem(R.id.menu_appwall);
        // The app wall menu item is hidden in every case.
        if (appWallItem != null) appWallItem.setVisible(false);
        // Starts the background load of the set.
        refresh();
        // The child transaction runs only while the fragment is attached. Replacing by container
        // and tag avoids stacking a second list, and commitAllowingStateLoss avoids an exception
        // if state has already been saved.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(musicSet, showAppWall), MusicListFragment.class.getName())
                    .commitAllowingStateLoss();
            activity.updateFloatingButton();
        }
    }

    /**
     * The work is posted because the child list is committed without executing immediately, so it
     * may not be findable yet. After the post, the button and location view are passed to
     * whichever fragment fills the child container.
     */
    @Override
    public void onUpdateFloatingButton(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        super.onUpdateFloatingButton(fab, locationView);
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                        if (fragment != null) {
                            fragment.onUpdateFloatingButton(fab, locationView);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Clears tracked dialogs before the view is torn down.
        TrackedDialog.clear();
        super.onDestroyView();
    }

    /**
     * The more-popup anchors on the menu item's view in the toolbar and does nothing if that view
     * is absent. Every item click is reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                View anchorView = toolbar.findViewById(item.getItemId());
                if (anchorView == null) return true;
                new MusicSetMorePopup(activity, musicSet).show2(anchorView);
                break;
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
        }
        return true;
    }

    /**
     * Reloads through the same cycle as the initial load.
     */
    @Override
    public void refresh() {
        loadData();
    }

}
