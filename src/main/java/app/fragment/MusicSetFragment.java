/*
 * Shows the music sets for one set id, or the albums of one artist, as a list or grid with an
 * empty view, a letter index bar and optional native ad rows. onViewCreated reads the arguments,
 * builds the adapter and layout manager, then calls refresh. loadInBackground builds a
 * MusicSetHolder, which onDataLoaded receives as its result and feeds to the adapter and index
 * bar. The adapter, span lookup and index bar all convert positions through NativeAdWrapper, so ad
 * rows and data rows never share an index. The scroll position is saved to CacheStore before a
 * set's tracks open, and it is restored once, after loading or on resume.
 */
package app.fragment;

import app.popupmenu.MusicSetListPopup;
import app.popupmenu.ViewModeMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MusicSetMenuDialog;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLetterIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.RecyclerDivider;
import com.lb.library.AndroidUtil;

import skin.SkinManager;

import app.recycler.BaseRecyclerAdapter;
import decoration.SpaceItemDecoration;

import app.database.PlaylistDatabase;
import app.datamodel.FlagHolder;
import app.main.EmptyViewHelper;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import app.util.MusicPreferences;
import app.util.MusicSetUtil;
import app.util.NativeAdWrapper;

import utils.CacheStore;
import util.DensityUtil;
import common.FileUtil;
import common.ListUtils;
import util.ViewUtil;

import base.BaseFragment;

import java.io.File;
import java.util.List;

import media.plus.music.musicplayer.R;

public class MusicSetFragment extends BaseFragment {
    /**
     * Falls back to -5 when no setId argument exists; -5 combined with a non-null artist selects
     * the artist-album query in loadInBackground.
     */
    private int musicSetId;
    /**
     * Non-null only when the arguments carry "artist". It also suppresses the empty view's extra
     * text and button and is passed to NativeAdWrapper as a flag.
     */
    public String artist;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EmptyViewHelper emptyView;
    private MusicSetAdapter adapter;
    private RecyclerLetterIndexController indexController;
    /**
     * Converts between data positions and adapter positions that include ad rows. Item count,
     * binding, view types, span sizes and the index bar all depend on it.
     */
    private NativeAdWrapper adapterHelper;

    /**
     * The current decoration is kept in the recycler's tag under id_recycler_divider so the next
     * call can remove it first; otherwise each mode or orientation change would stack another
     * decoration. Grid mode gets equal spacing and matching padding (16dp in landscape, 2dp in
     * portrait), while list mode gets a divider of size 1 and zero padding.
     */
    private void updateItemDecoration() {
        RecyclerView.ItemDecoration decoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
        if (decoration != null) recyclerView.removeItemDecoration(decoration);
        if (this.layoutManager instanceof GridLayoutManager) {
            int dpToPx = DensityUtil.dp2px(activity, landscape ? 16.f : 2.f);
            int dpToPx2 = DensityUtil.dp2px(activity, landscape ? 16.f : 2.f);
            decoration = new SpaceItemDecoration(dpToPx, dpToPx2);
            recyclerView.setPadding(dpToPx, dpToPx2, dpToPx, dpToPx2);
            recyclerView.addItemDecoration(decoration);
        } else {
            decoration = new RecyclerDivider.Builder(recyclerView.getContext()).setColor(R.color.list_divider_color).setSize(1).build();
            recyclerView.addItemDecoration(decoration);
            recyclerView.setPadding(0, 0, 0, 0);
        }
        recyclerView.setTag(R.id.id_recycler_divider, decoration);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing "setId" gives the same -5 default as having no arguments at all.
            this.musicSetId = getArguments().getInt("setId", -5);
            this.artist = getArguments().getString("artist", null);
        } else {
            this.musicSetId = -5;
        }
        this.adapterHelper = new NativeAdWrapper(this.activity, this.artist != null);
        this.adapterHelper.setEnabled(false);
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        this.adapter = new MusicSetAdapter(inflater);
        this.adapter.setHasStableIds(true);
        // Must run after the adapter exists, because refreshLayoutManager calls setGridMode on it.
        refreshLayoutManager();
        this.emptyView = new EmptyViewHelper(this.recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        if (this.artist == null) {
            this.emptyView.setShowExtraText(true);
            this.emptyView.setShowButton(true);
        }
        this.emptyView.setEmptyButtonText(this.activity.getString(R.string.rescan_library));
        this.emptyView.setEmptyButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.start(MusicSetFragment.this.activity, ScanMusicActivity.class);
            }
        });
        // The progress indicator stays up until onDataLoaded hides it.
        this.emptyView.showProgress(true);
        this.recyclerView.setAdapter(this.adapter);
        this.indexController = new RecyclerLetterIndexController(this.recyclerView, (RecyclerIndexBar) rootView.findViewById(R.id.recyclerview_index));
        // The index bar maps its letters through adapterHelper, so jumps land on data rows rather
        // than ad rows.
        this.indexController.setPositionConverter(this.adapterHelper);
        refresh();
    }

    @Override
    protected MusicSetFragment.MusicSetHolder loadInBackground(Object loadData) {
        MusicSetHolder musicSetHolder = new MusicSetHolder();
        // The set-id query runs unless the id is still -5 and an artist was given. For example,
        // newInstance(3) leads to getSets(3), while arguments holding only "artist" lead to
        // getAlbumsByArtist.
        if (this.musicSetId != -5 || this.artist == null) {
            musicSetHolder.musicSets = PlaylistDatabase.getInstance().getSets(this.musicSetId);
            // For -6, up to two extra sets are appended after the database rows, each gated by its
            // preference (both default to true). That is why a FlagHolder event triggers a reload.
            if (this.musicSetId == -6) {
                if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                    musicSetHolder.musicSets.add(MusicSetUtil.createMusicDirectorySet(this.activity));
                }
                if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                    musicSetHolder.musicSets.add(MusicSetUtil.createHiddenFoldersSet(this.activity));
                }
            }
        } else {
            musicSetHolder.musicSets = PlaylistDatabase.getInstance().getAlbumsByArtist(this.artist);
        }
        PlaylistDatabase.getInstance().getMusicCount(-1);
        return musicSetHolder;
    }

    @Override
    protected void onDataLoaded(Object loadData, Object result) {
        // Progress is hidden before the adapter null check, so it is cleared even when there is no
        // adapter.
        this.emptyView.showProgress(false);
        MusicSetHolder musicSetHolder = (MusicSetHolder) result;
        if (this.adapter != null) {
            this.adapter.setMusicSets(musicSetHolder.musicSets);
            // getItemCount already includes ad rows, so this check uses the padded count, not the
            // raw list size.
            if (this.adapter.getItemCount() == 0) {
                this.emptyView.showEmptyView();
            } else {
                this.emptyView.showRecyclerView();
            }
            this.indexController.setMusicSetIndex(this.musicSetId, musicSetHolder.musicSets);
        }
        // Restoring after the data is set means the saved position refers to a filled list.
        restoreScrollPosition();
    }

    @Override
    protected void onScreenModeChanged(boolean visibility) {
        super.onScreenModeChanged(visibility);
        if (this.adapter != null && this.adapter.gridMode) {
            updateItemDecoration();
            if (this.layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) this.layoutManager).setSpanCount(this.landscape ? 3 : 2);
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ViewModeMenu.ViewModeEvent) {
            // View-mode events for other set ids are ignored, so each tab rebuilds only for its
            // own setting.
            if (((ViewModeMenu.ViewModeEvent) event).getSetId() == this.musicSetId) {
                refreshLayoutManager();
            }
        } else if (event instanceof FlagHolder) {
            loadData();
        }
    }

    @Override
    public void onUpdateFloatingButton(CustomFloatingActionButton fab, RecyclerLocationView recyclerLocationView) {
        // The location view is never shown here. The fab is tied to this recycler only when the
        // shuffle-button preference for this set id is on; otherwise it is unbound.
        recyclerLocationView.setAllowShown(false);
        if (fab != null) {
            if (MusicPreferences.getInstance().isShowShuffleButton(this.musicSetId)) {
                fab.bindRecyclerView(this.recyclerView, null);
            } else {
                fab.bindRecyclerView(null, null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        this.adapterHelper.refreshAds();
        this.indexController.hideLetterOverlay();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
    }

    // 保存第一个可见项的位置和偏移
    private void saveScrollPosition() {
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            int offset = view.getTop();
            int position = layoutManager.getPosition(view);  // 获取子View对应的RecyclerView中的位置

            // 如果位置和偏移都为0，则不保存
            if (offset != 0 || position != 0) {
                CacheStore.put("FragmentAlbum_lastOffset", offset);
                CacheStore.put("FragmentAlbum_lastPosition", position);
            }
        }
    }

    // 恢复保存的滚动位置（读取后即移除）
    private void restoreScrollPosition() {
        Object lastPositionObj = CacheStore.get("FragmentAlbum_lastPosition", true);
        Object lastOffsetObj = CacheStore.get("FragmentAlbum_lastOffset", true);

        // Both entries must be present for a restore; if only one exists, nothing scrolls, and
        // both reads have already happened.
        if (lastPositionObj != null && lastOffsetObj != null) {
            int lastPosition = (Integer) lastPositionObj;
            int lastOffset = (Integer) lastOffsetObj;

            // 使用layoutManager恢复阅读位置
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(lastPosition, lastOffset);
            }
        }
    }

    /**
     * Sets only "setId", so a fragment made here always takes the set-id branch of
     * loadInBackground.
     */
    public static MusicSetFragment newInstance(int setId) {
        MusicSetFragment fragment = new MusicSetFragment();
        Bundle args = new Bundle();
        args.putInt("setId", setId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set -6 is always a list (mode 0); other ids read their view-as preference, where 1 means
     * grid. The old manager's first visible position is carried over so switching modes keeps the
     * place. A value of -1, from no previous manager or nothing visible, skips the scroll.
     */
    public void refreshLayoutManager() {
        if (this.recyclerView != null) {
            int mode = this.musicSetId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(this.musicSetId);
            int firstVisibleItemPosition = this.layoutManager != null ? this.layoutManager.findFirstVisibleItemPosition() : -1;
            if (mode == 1) {
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, this.landscape ? 3 : 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // 广告条目占满整行
                        return MusicSetFragment.this.adapterHelper.isAdPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                this.layoutManager = gridLayoutManager;
                // gridMode also switches the view type to 2 and the item layout, so list holders
                // are not reused in grid mode.
                this.adapter.setGridMode(true);
            } else {
                this.layoutManager = new LinearLayoutManager(this.activity, 1, false);
                this.adapter.setGridMode(false);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            if (firstVisibleItemPosition != -1) this.layoutManager.scrollToPosition(firstVisibleItemPosition);
            updateItemDecoration();
        }
    }

    public void showMenu(View view) {
        // Passes the adapter's current list, which is whatever onDataLoaded last set.
        new MusicSetListPopup(this.activity, this.musicSetId, this.adapter.musicSets).show2(view);
    }

    @Override
    public void refresh() {
        loadData();
    }

    private class MusicSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MusicSet> musicSets;
        private boolean gridMode;
        private LayoutInflater inflater;

        public MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setMusicSets(List<MusicSet> list) {
            this.musicSets = list;
            notifyDataSetChanged();
        }

        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public int getItemCount() {
            // The raw count (taken through ListUtils.size) is widened by toAdapterPosition to
            // include the ad rows placed among the sets.
            return MusicSetFragment.this.adapterHelper.toAdapterPosition(ListUtils.size(this.musicSets));
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the adapter position, including ad rows.
            return (long) i;
        }

        @Override
        public int getItemViewType(int i) {
            // 5000 为原生广告条目的视图类型
            if (MusicSetFragment.this.adapterHelper.isAdPosition(i)) {
                return 5000;
            }
            return this.gridMode ? 2 : super.getItemViewType(i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder ViewHolder, int i) {
            if (ViewHolder.getItemViewType() == 5000) {
                ((NativeAdWrapper.NativeAdHolder) ViewHolder).bindAd(SkinManager.getInstance().getCurrentSkin());
                return;
            }
            // The skin is applied before binding. The set is then looked up by the data position,
            // which skips ad rows.
            SkinManager.getInstance().applySkin(ViewHolder.itemView);
            ((MusicSetViewHolder) ViewHolder).bind(this.musicSets.get(MusicSetFragment.this.adapterHelper.getDataPosition(i)), this.gridMode);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 5000) {
                return new NativeAdWrapper.NativeAdHolder(MusicSetFragment.this.adapterHelper.createAdContainer(R.layout.layout_native_banner_item));
            }
            // Grid mode uses the grid item layout. In list mode, a fragment for set -6 uses the
            // folder item layout and any other uses the album item layout.
            int layoutId = this.gridMode ? R.layout.fragment_album_grid_item : MusicSetFragment.this.musicSetId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item;
            return new MusicSetViewHolder(this.inflater.inflate(layoutId, viewGroup, false));
        }
    }

    private class MusicSetViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        MusicSet musicSet;
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        TextView descText;

        public MusicSetViewHolder(View itemView) {
            super(itemView);
            this.albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.menuButton = itemView.findViewById(R.id.music_item_menu);
            this.titleText = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistText = (TextView) itemView.findViewById(R.id.music_item_artist);
            // Some item layouts may lack this view, hence the null checks in bind.
            this.descText = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.menuButton.setOnClickListener(this);
        }

        public void bind(MusicSet musicSet, boolean gridMode) {
            TextView textView;
            String text;
            this.musicSet = musicSet;
            int defaultDrawableId;
            // Items with id -6 hold a path as their name. The title shows the last segment via
            // File.getName and, further down, artistText shows the full path; for example,
            // a/b/Music gives the title Music. The icon depends on whether FileUtil treats the
            // name as hidden.
            if (musicSet.getId() == -6) {
                defaultDrawableId = IconResources.folderIcon(FileUtil.isHidden(musicSet.getName()));
                this.titleText.setText(new File(musicSet.getName()).getName());
            } else {
                defaultDrawableId = IconResources.categoryIcon(musicSet.getId(), gridMode);
                this.titleText.setText(musicSet.getName());
            }
            MusicImageLoader.loadSetCover(this.albumImage, musicSet, defaultDrawableId);
            // Items -14 and -16 hide the artist line, the menu button and the description. The
            // same ids open dedicated activities on click and ignore long presses.
            boolean isReadOnly = musicSet.getId() == -14 || musicSet.getId() == -16;
            ViewUtil.setGone(this.artistText, isReadOnly);
            ViewUtil.setGone(this.menuButton, isReadOnly);
            if (this.descText != null) {
                ViewUtil.setGone(this.descText, isReadOnly);
            }
            // Id -4 shows a subtitle from MusicSetUtil. Id -6 puts the track count in descText and
            // returns early when the layout has none. Every other id puts the track count in
            // artistText.
            if (musicSet.getId() == -4) {
                textView = this.artistText;
                text = MusicSetUtil.getSetSubtitle(musicSet);
            } else if (musicSet.getId() == -6) {
                this.artistText.setText(musicSet.getName());
                textView = this.descText;
                if (textView == null) {
                    return;
                }
                text = MusicSetUtil.describeTrackCount(musicSet.getMusicCount());
            } else {
                textView = this.artistText;
                text = MusicSetUtil.describeTrackCount(musicSet.getMusicCount());
            }
            textView.setText(text);
        }

        @Override
        public void onClick(View view) {
            // The menu button shares this listener with the whole row, so it is told apart by
            // identity.
            if (view == this.menuButton) {
                MusicSetMenuDialog.newInstance(this.musicSet).show(MusicSetFragment.this.getHostFragmentManager(), null);
            } else {
                if (this.musicSet.getId() == -14) {
                    ActivityHiddenFolders.start(MusicSetFragment.this.activity);
                    return;
                }
                if (this.musicSet.getId() == -16) {
                    ActivityMusicDirectory.start(MusicSetFragment.this.activity);
                    return;
                } else {
                    // 切换前保存位置
                    saveScrollPosition();
                    ActivityAlbumMusic.start(MusicSetFragment.this.activity, this.musicSet);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed for these two items. Other items
            // open the editor with the full list and the pressed set.
            if (this.musicSet.getId() == -14 || this.musicSet.getId() == -16) {
                return false;
            }
            ActivityMusicSetEdit.start(MusicSetFragment.this.activity, MusicSetFragment.this.musicSetId, MusicSetFragment.this.adapter.musicSets, this.musicSet);
            return true;
        }
    }

    /**
     * Carries the loaded list from loadInBackground to onDataLoaded, which casts its result back
     * to this type.
     */
    private class MusicSetHolder {
        List<MusicSet> musicSets;

        private MusicSetHolder() {
        }
    }
}
