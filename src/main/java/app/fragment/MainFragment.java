/*
 * Home screen with a grid of library categories showing track counts, and a horizontal row of
 * playlists that can be reordered by dragging and ends in an add-playlist tile. Data arrives
 * through the base class's load cycle: loadInBackground queries six counts and the playlist list,
 * and onDataLoaded passes them to the grid adapter, the header count and PlaylistAdapter. A drag
 * swaps items in memory, renumbers their sort values, and saves them on a background thread after
 * a delay. The save then dispatches a ClassHolder tagged with this class, which onEvent here
 * ignores. Music changes trigger a debounced refresh of two grid counts.
 */
package app.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MainMenuAdapter;
import app.util.AdHelper;
import app.util.MusicPreferences;
import app.util.MusicSetUtil;
import app.dialog.NewPlaylistDialog;
import app.dialog.ShuffleSettingDialog;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.datamodel.ClassHolder;
import app.music.image.ImageStyle;
import app.music.image.MusicImageLoader;

import com.prisario.music.activity.ActivityAlbum;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.view.square.FixedSizeProvider;
import com.prisario.music.view.square.SquareUtils;
import com.prisario.music.view.square.SquareRelativeLayout;
import com.lb.library.configuration.ConfigurationLinearLayout;

import skin.SkinConfig;

import app.drag.DragCallback;
import app.drag.DragStateListener;
import app.drag.ItemMoveListener;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

import common.AppContext;
import util.DensityUtil;
import util.ColorUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtil;
import common.MainThreadExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import artwork.ArtworkUtils;
import debug.DebugLog;

import base.BaseFragment;

import app.configuration.OnConfigurationChangeListener;

public class MainFragment extends BaseFragment implements View.OnClickListener, OnConfigurationChangeListener {

    /**
     * Refreshes only the two counts from getMusicCount(-2) and getMusicCount(-11). The database is
     * queried on a background thread and the result is posted to the main thread, which is where
     * the grid views are updated.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            BackgroundTasks.execute(() -> {
                int countLove = PlaylistDatabase.getInstance().getMusicCount(-2);
                int countRecent = PlaylistDatabase.getInstance().getMusicCount(-11);
                MainThreadExecutor.getInstance().post(() -> updateRecentCounts(countLove, countRecent));
            });
        }

        private void updateRecentCounts(int loves, int recents) {
            // gridAdapter is null until onViewCreated has run.
            if (gridAdapter != null) {
                gridAdapter.updateRecentCounts(gridView, loves, recents);
            }
        }
    };
    private GridView gridView;
    private MainMenuAdapter gridAdapter;
    private TextView playlistCount;
    private Toolbar toolbar;
    private RecyclerView playlistView;
    private PlaylistAdapter playlistAdapter;
    /**
     * Starts true and is set to true again in onViewCreated. onMusicChanged clears it, so the
     * first music change after a view is created only clears the flag, and later changes schedule
     * refreshTask.
     */
    private boolean loaded = true;

    private void refreshBottomBar() {
        // Shows a pending interstitial only while this fragment is on screen in MainActivity,
        // meaning not hidden and resumed. It is called from both onResume and onHiddenChanged
        // because either one can mark the moment the fragment becomes visible.
        if (activity instanceof MainActivity && !this.isHidden() && this.isResumed()) {
            AdHelper.showPendingInterstitial(activity);
        }
    }

    public static Fragment newInstance() {
        return new MainFragment();
    }

    private void openDrawer(View v) {
        ((MainActivity) activity).openDrawer();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            ActivitySearch.start(activity);
            return true;
        }
        return false;
    }

    /**
     * Runs on a background thread through saveOrderAsync. The ClassHolder carries
     * MainFragment.class, so this fragment's own onEvent does not reload the order it just wrote.
     */
    private static void saveOrder(List<MusicSet> musicSets) {
        PlaylistDatabase.getInstance().updatePlaylistSort(musicSets);
        AudioController.getInstance().dispatchEvent(new ClassHolder(MainFragment.class));
    }

    private static void saveOrderAsync(final List<MusicSet> musicSets) {
        BackgroundTasks.execute(() -> saveOrder(musicSets));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected MainState loadInBackground(Object param) {
        MainState mainState = new MainState();
        // The six counts fill fixed slots in this order, and gridAdapter.updateCounts receives the
        // array unchanged; reordering these lines changes which grid cell shows which count.
        mainState.counts[0] = PlaylistDatabase.getInstance().getMusicCount(-1);
        mainState.counts[1] = PlaylistDatabase.getInstance().getMusicCount(-6);
        mainState.counts[2] = PlaylistDatabase.getInstance().getMusicCount(1);
        mainState.counts[3] = PlaylistDatabase.getInstance().getMusicCount(-2);
        mainState.counts[4] = PlaylistDatabase.getInstance().getMusicCount(-3);
        mainState.counts[5] = PlaylistDatabase.getInstance().getMusicCount(-11);
        mainState.musicSets = PlaylistDatabase.getInstance().getPlaylists(false);
        return mainState;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Resets the debounce flag for the new view.
        loaded = true;
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::openDrawer);
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        // The app-wall menu item is always hidden on this screen.
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        ((ConfigurationLinearLayout) view.findViewById(R.id.main_info_parent)).setOnConfigurationChangeListener(this);

        gridView = (GridView) view.findViewById(R.id.main_info_grid);
        gridAdapter = new MainMenuAdapter(activity);
        // The column count is set before the adapter is attached, so the first layout already uses
        // the current orientation.
        updateColumns(activity.getResources().getConfiguration());
        gridView.setAdapter(gridAdapter);

        View playlistView = view.findViewById(R.id.main_info_playlist);
        playlistView.setOnClickListener(this);
        playlistCount = (TextView) playlistView.findViewById(R.id.main_info_playlist_count);
        view.findViewById(R.id.main_info_playlist_add).setOnClickListener(this);

        this.playlistView = (RecyclerView) view.findViewById(R.id.main_info_playlist_container);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        this.playlistView.setLayoutManager(layoutManager);
        this.playlistAdapter = new PlaylistAdapter(inflater);
        this.playlistView.setAdapter(playlistAdapter);
        // Adds an 8dp gap after each tile, on the left side in RTL layouts; PlaylistAdapter uses
        // the same 8dp when it computes tile width.
        this.playlistView.addItemDecoration(new EdgeSpacingDecoration(DensityUtil.dp2px(activity, 8.0F)));
        // Items can be dragged only left or right, and only after a long press; isMovable keeps
        // the trailing add tile in place.
        DragCallback dragCallback = new DragCallback(this::isMovable);
        dragCallback.setDragFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        dragCallback.setLongPressDragEnabled(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(this.playlistView);

        refresh();
    }

    private boolean isMovable(int position) {
        // The last position is always the add tile, because getItemCount adds one to the playlist
        // count. With 3 playlists, positions 0 to 2 can move and position 3 cannot.
        return position != this.playlistAdapter.getItemCount() - 1;
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        MainState mainState = (MainState) data;
        gridAdapter.updateCounts(gridView, mainState.counts);
        // The header shows the playlist count in parentheses, for example "(3)", which excludes
        // the add tile.
        playlistCount.setText("(" + mainState.musicSets.size() + ")");
        playlistAdapter.setMusicSets(mainState.musicSets);
    }

    @Override
    public void onUpdateFloatingButton(CustomFloatingActionButton fab, RecyclerLocationView recyclerLocationView) {
        if (fab != null) {
            if (MusicPreferences.getInstance().isShowShuffleButton(0)) {
                // When the shuffle-button preference queried with 0 is on, the button is bound to
                // the playlist row with a set built from all tracks; otherwise it is unbound with
                // nulls.
                fab.bindRecyclerView(playlistView, MusicSetUtil.createTracksSet(AppContext.getInstance().getTopActivity()));
            } else {
                fab.bindRecyclerView(null, null);
            }
        }
    }

    private void openAlbums() {
        ActivityAlbum.start(activity, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_playlist:
                // Albums open from the callback passed to the interstitial helper, not directly.
                AdHelper.showFeaturesInterstitial(activity, true, this::openAlbums);
                break;
            case R.id.main_info_playlist_add:
                // The header's add button and a tile with no set both open the same new-playlist
                // dialog.
                NewPlaylistDialog.newInstance(0).show(getChildFragmentManager(), null);
                break;
        }
    }

    private void updateColumns(Configuration configuration) {
        if (this.gridView != null) {
            // Uses six columns in landscape and three otherwise, and equalizes item heights after
            // every change in columns.
            this.gridView.setNumColumns(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3);
            gridAdapter.equalizeItemHeights(this.gridView);
        }
    }

    @Override
    public void onConfigurationChange(Configuration configuration) {
        // This callback from the layout and the fragment's onConfigurationChanged both lead to
        // updateColumns, so either path updates the grid.
        updateColumns(configuration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumns(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Drops any refresh still waiting, so it does not run after the view is gone.
        MainThreadExecutor.getInstance().remove(refreshTask);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshBottomBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBottomBar();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ClassHolder) {
            // A ClassHolder from any other class reloads all data; one tagged with this class was
            // sent by saveOrder and is ignored.
            if (((ClassHolder) event).getType() != MainFragment.class) {
                loadData();
            }
        } else if (event instanceof ShuffleSettingDialog.ShuffleChangedEvent) {
            activity.updateFloatingButton();
        }
    }

    @Override
    public void onMusicChanged(Music oldMusic) {
        // Debounce: every later change cancels any pending refreshTask and posts it again 500 ms
        // ahead, so a burst of track changes causes a single refresh 500 ms after the last one.
        if (!loaded) {
            MainThreadExecutor.getInstance().remove(refreshTask);
            MainThreadExecutor.getInstance().postDelayed(refreshTask, 500L);
        }
        loaded = false;
    }

    @Override
    public boolean apply(SkinConfig skin, Object attr, View view) {
        if ("contentBackground".equals(attr)) {
            // The color depends on whether the theme is light. Clickable views get a selector
            // between that color and the theme color, while other views get the plain color.
            int color = !skin.isLightTheme() ? 0x00000000 : 0x10000000;
            if (view.isClickable()) {
                ViewUtil.setBackground(view, ColorUtil.createSelector(color, skin.getThemeColor()));
            } else {
                view.setBackgroundColor(color);
            }
            return true;
        }
        return super.apply(skin, attr, view);
    }

    @Override
    public void refresh() {
        loadData();
    }

    private static class MainState {
        List<MusicSet> musicSets;
        /**
         * Six slots, filled in the order loadInBackground writes them.
         */
        final int[] counts = new int[6];
    }

    private final class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public EdgeSpacingDecoration(int spacing) {
            super();
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The gap goes on the side that follows each item in reading direction: left in RTL
            // layouts, right otherwise.
            if (ViewUtil.isRtl(parent)) {
                outRect.set(spacing, 0, 0, 0);
            } else {
                outRect.set(0, 0, spacing, 0);
            }
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> implements ItemMoveListener {

        private LayoutInflater inflater;
        private List<MusicSet> musicSets;
        private SquareUtils.Square sizer;

        public PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Tiles use the grid's column count and leave 8dp gaps on both edges. For example, at
            // 1080px width, 3 columns and 8dp equal to 24px: (1080 - 24 * 4) / 3 = 328px per
            // square tile.
            int count = ScreenUtil.isLandscape(activity) ? 6 : 3;
            int width = (ScreenUtil.getScreenWidth(activity) - DensityUtil.dp2px(activity, 8.0F) * (count + 1)) / count;
            sizer = new FixedSizeProvider(width, width);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves whose source or target is the trailing add tile are ignored, so the tile stays
            // last.
            if (musicSets != null && fromPosition < getItemCount() - 1 && toPosition < getItemCount() - 1) {
                Collections.swap(musicSets, fromPosition, toPosition);
                // The copy records the order at this move for the delayed save. Sort values are
                // set on the shared MusicSet objects, with 0 for the first one.
                List<MusicSet> newList = new ArrayList<>(musicSets);
                for (int i = 0; i < newList.size(); i++) {
                    newList.get(i).setSort(i);
                }
                // Posted under the key "updateListSort" with a 1500 ms delay, after which
                // saveOrderAsync writes the order on a background thread.
                DebugLog.postDelayed("updateListSort", () -> saveOrderAsync(newList), 1500L);
            }
        }

        @Override
        public int getItemCount() {
            // Adds one for the add tile, so a null or empty list still shows a count of 1, the add
            // tile alone.
            return (musicSets != null ? musicSets.size() : 0) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 2 marks the trailing add tile and 3 marks every playlist tile.
            return position == getItemCount() - 1 ? 2 : 3;
        }

        @Override
        public void onBindViewHolder(PlaylistHolder holder, int position) {
            final int viewType = getItemViewType(position);
            if (viewType == 2) {
                // The add tile shows default artwork with its banner hidden and returns before any
                // MusicSet is read.
                ArtworkUtils.showDefault(holder.image, new ImageStyle(activity, R.drawable.main_new_list, 0x997BBFEA));
                holder.banner.setVisibility(View.GONE);
                return;
            }
            // Safe to index because every position except the last is within musicSets.
            MusicSet musicSet = musicSets.get(position);
            if (viewType == 3) {
                MusicImageLoader.loadMusicSet(holder.image, musicSet, new ImageStyle(activity, R.drawable.main_list, 0xCC88C6EC));
            }
            holder.nameText.setText(musicSet.getName());
            holder.extraText.setText(String.valueOf(musicSet.getMusicCount()));
            holder.banner.setVisibility(View.VISIBLE);
            holder.musicSet = musicSet;
        }

        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.fragment_main_playlist_item, parent, false);
            return new PlaylistHolder(view);
        }

        public void setMusicSets(List<MusicSet> musicSets) {
            // Replaces the list and rebinds every row without diffing.
            this.musicSets = musicSets;
            notifyDataSetChanged();
        }
    }

    private class PlaylistHolder extends RecyclerView.ViewHolder implements DragStateListener, View.OnClickListener {

        View banner;
        ImageView image;
        TextView nameText;
        TextView extraText;
        MusicSet musicSet;

        PlaylistHolder(View itemView) {
            super(itemView);
            this.banner = itemView.findViewById(R.id.main_item_banner);
            this.image = (ImageView) itemView.findViewById(R.id.main_item_image);
            this.nameText = (TextView) itemView.findViewById(R.id.main_item_name);
            this.extraText = (TextView) itemView.findViewById(R.id.main_item_extra);
            itemView.setOnClickListener(this);

            ((SquareRelativeLayout) itemView).setSquare(playlistAdapter.sizer);
        }

        @Override
        public void onItemClear() {
            // Restores full opacity after a drag; onItemSelected lowers it to 0.8 while the tile
            // is held.
            this.itemView.setAlpha(1f);
        }

        @Override
        public void onItemSelected() {
            this.itemView.setAlpha(.8f);
        }

        private void openMusicSet() {
            ActivityAlbumMusic.start(activity, this.musicSet);
        }

        @Override
        public void onClick(View v) {
            // A holder with no set opens the new-playlist dialog; otherwise the set opens from the
            // interstitial helper's callback.
            if (musicSet == null) {
                NewPlaylistDialog.newInstance(0).show(getChildFragmentManager(), null);
            } else {
                AdHelper.showFeaturesInterstitial(activity, true, this::openMusicSet);
            }
        }
    }
}
