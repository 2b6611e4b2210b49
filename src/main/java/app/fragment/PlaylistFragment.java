/*
 * Lists the user's playlists in a reorderable RecyclerView and opens a playlist's tracks, its menu
 * dialog, or a new-playlist dialog. refresh calls loadData, and loadInBackground reads the
 * playlists from PlaylistDatabase into a PlaylistData. onDataLoaded casts that object back, hands
 * the list to PlaylistAdapter, and restores the scroll position saved in CacheStore when a row was
 * last opened. Dragging a row swaps it in the adapter's list, renumbers every sort value, and
 * saves the order on a background task after a delay. That save broadcasts a ClassHolder tagged
 * with this class, which onEvent ignores so the fragment does not reload its own change, while any
 * other ClassHolder triggers a reload.
 */
package app.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import base.BaseFragment;
import dialog.TrackedDialog;
import utils.CacheStore;
import util.DensityUtil;
import util.StatusBarUtil;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.datamodel.ClassHolder;
import app.dialog.MusicSetMenuDialog;
import app.dialog.NewPlaylistDialog;
import debug.DebugLog;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import app.popupmenu.PlaylistListPopup;
import app.recycler.BaseRecyclerAdapter;
import app.recycler.DividerDecorationBuilder;
import app.drag.DragCallback;
import app.drag.DragStateListener;
import app.drag.ItemMoveListener;
import skin.SkinManager;
import app.util.MusicPreferences;
import app.util.MusicSetUtil;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * The fragment is its own toolbar menu listener, so onMenuItemClick handles the search and more
 * actions directly.
 */
public class PlaylistFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PlaylistAdapter adapter;
    private Toolbar toolbar;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getString(R.string.playlist).toUpperCase());
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_fragment_playlist);
        // The appwall entry of the inflated menu is hidden every time the view is created.
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        toolbar.setOnMenuItemClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new PlaylistAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Dividers start 72 dp in from the leading edge, converted to pixels for the current
        // screen density.
        recyclerView.addItemDecoration(new DividerDecorationBuilder().setDividerHeight(1).setOrientation(1)
                .setStartMargin(DensityUtil.dp2px(activity, 72.0f)).setDrawable(new ColorDrawable(activity.getResources().getColor(R.color.list_divider_color))));
        // canDrag returns true for every position, so any playlist row can be dragged.
        new ItemTouchHelper(new DragCallback(new DragCallback.DragListener() {
            @Override
            public boolean canDrag(int position) {
                return true;
            }
        })).attachToRecyclerView(recyclerView);
        refresh();
        // The flag is cleared before the guide is added, so the guide appears only on the first
        // view creation that finds it set. It goes on the back stack so Back removes it, and
        // commitAllowingStateLoss lets the transaction run even after the activity's state has
        // been saved.
        if (MusicPreferences.getInstance().isGideShown(1)) {
            MusicPreferences.getInstance().setGideShown(1, false);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, GuideFragment.newInstance(2), GuideFragment.class.getSimpleName());
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    private void onNavigationClick(View v) {
        navigateBack();
    }

    @Override
    public void onUpdateFloatingButton(CustomFloatingActionButton fab, RecyclerLocationView mRecyclerLocationView) {
        if (fab != null) {
            fab.attachRecyclerView(recyclerView, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NewPlaylistDialog.newInstance(0).show(PlaylistFragment.this.getHostFragmentManager(), null);
                }
            });
            fab.setImageResource(R.drawable.ic_add);
        }
    }

    @Override
    protected PlaylistData loadInBackground(Object flag) {
        PlaylistData playlistData = new PlaylistData();
        playlistData.items = PlaylistDatabase.getInstance().getPlaylists(false);
        return playlistData;
    }

    @Override
    protected void onDataLoaded(Object flag, Object data) {
        PlaylistData playlistData = (PlaylistData) data;
        if (adapter != null) {
            adapter.setItems(playlistData.items);
        }
        restoreScrollPosition();
    }

    /**
     * Both values must be present. The offset is the top edge of the first visible row, so
     * scrolling with it puts the same row back at the same height: for example, position 3 with
     * offset -40 places row 3 forty pixels above the list's top.
     */
    protected void restoreScrollPosition() {
        Object position = CacheStore.get("FragmentPlaylist_lastPosition", true);
        Object offset = CacheStore.get("FragmentPlaylist_lastOffset", true);
        if (position != null && offset != null) {
            layoutManager.scrollToPositionWithOffset((Integer) position, (Integer) offset);
        }
    }

    /**
     * Reads the first attached child's adapter position and top edge. Nothing is stored when the
     * list has no children, or when it sits exactly at the top (position 0, offset 0).
     */
    private void saveScrollPosition() {
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            int offset = topView.getTop();
            int position = layoutManager.getPosition(topView);
            if (offset != 0 || position != 0) {
                CacheStore.put("FragmentPlaylist_lastOffset", offset);
                CacheStore.put("FragmentPlaylist_lastPosition", position);
            }
        }
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof ClassHolder) {
            if (((ClassHolder) object).getType() != PlaylistFragment.class) {
                loadData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        TrackedDialog.clear();
        super.onDestroyView();
    }

    /**
     * Playlist adapter that also receives drag moves as an ItemMoveListener, so the list it holds
     * is reordered in place.
     */
    private class PlaylistAdapter extends BaseRecyclerAdapter implements ItemMoveListener {
        private List<MusicSet> musicSets;
        private LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position) {
            // The skin is applied on every bind because row views are recycled between playlists.
            SkinManager.getInstance().applySkin(holder.itemView);
            PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
            MusicSet musicSet = musicSets.get(position);
            viewHolder.musicSet = musicSet;
            MusicImageLoader.loadSetCover(viewHolder.albumView,
                    musicSet, IconResources.categoryIcon(2, false));
            viewHolder.titleView.setText(musicSet.getName());
            viewHolder.artistView.setText(MusicSetUtil.describeTrackCount(musicSet.getMusicCount()));
            // Alpha is reset to full because a holder dimmed to 0.8 while dragged may be rebound
            // to another row.
            holder.itemView.setAlpha(1f);
        }

        @Override
        public PlaylistViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.fragment_album_list_item, parent, false);
            return new PlaylistViewHolder(view);
        }

        @Override
        public int getDataCount() {
            return musicSets != null ? musicSets.size() : 0;
        }

        /**
         * The list reference is kept as given, so later drags reorder that same list object.
         */
        public void setItems(List<MusicSet> musicSets) {
            this.musicSets = musicSets;
            notifyDataSetChanged();
        }

        @Override
        public void onItemMove(final int fromPosition, final int toPosition) {
            // Both positions must be below the item count. After a move, a three-item list gets
            // the sort values 1, 2 and 3 in its new order.
            if (musicSets != null && fromPosition < getDataCount() && toPosition < getDataCount()) {
                Collections.swap(musicSets, fromPosition, toPosition);
                // The copy fixes the order as of this move for the delayed save; the MusicSet
                // objects inside are still shared with the adapter.
                final List<MusicSet> sortedSets = new ArrayList<>(musicSets);
                // Sort numbers start at 1
                for (int i = 0; i < sortedSets.size(); i++) {
                    sortedSets.get(i).setSort(i + 1);
                }
                // Saved under the "updateListSort" key after a 1500 ms delay
                DebugLog.postDelayed("updateListSort", new Runnable() {

                    // Writes the sort values, then broadcasts a ClassHolder tagged with this
                    // fragment; other listeners can react to it, while onEvent here skips it.
                    private void saveSort(List<MusicSet> items) {
                        PlaylistDatabase.getInstance().updatePlaylistSort(items);
                        AudioController.getInstance().dispatchEvent(new ClassHolder(PlaylistFragment.class));
                    }

                    @Override
                    public void run() {
                        // run only hands the database write to BackgroundTasks, keeping it off the
                        // thread that runs the delayed callback.
                        BackgroundTasks.execute(() -> {
                            saveSort(sortedSets);
                        });
                    }
                }, 1500L);
            }
        }
    }

    /**
     * Row holder: a click on the menu icon opens the playlist's menu dialog, and a click anywhere
     * else on the row opens its tracks.
     */
    private class PlaylistViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements DragStateListener, View.OnClickListener {
        private ImageView menuView;
        private ImageView albumView;
        private TextView titleView;
        private TextView artistView;
        MusicSet musicSet;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            menuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                MusicSetMenuDialog.newInstance(musicSet).show(PlaylistFragment.this.getHostFragmentManager(), null);
            } else {
                // The scroll position is saved before leaving, so restoreScrollPosition can return
                // to this row when the list reloads.
                saveScrollPosition();
                ActivityAlbumMusic.start(PlaylistFragment.this.activity, musicSet);
            }
        }
    }

    /**
     * Carries the loaded list from loadInBackground to onDataLoaded.
     */
    private static final class PlaylistData {
        ArrayList<MusicSet> items;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_more) {
            List<MusicSet> items = adapter.musicSets;
            View view = ((BaseActivity) activity).findViewById(item.getItemId());
            if (view == null || items == null) {
                return true;
            } else {
                new PlaylistListPopup(activity, items).show2(view);
                return true;
            }
        } else if (itemId == R.id.menu_search) {
            ActivitySearch.start(activity);
        }
        return true;
    }
}
