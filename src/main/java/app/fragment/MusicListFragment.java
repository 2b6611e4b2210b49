/*
 * Lists the songs of one music set in a RecyclerView and mixes in ad rows and, for set id -4, a
 * single app wall header row. NativeAdWrapper (sectionHelper) converts between adapter positions
 * and positions in the song list, so every lookup into items goes through getDataPosition. Data
 * comes from loadInBackground into onDataLoaded, which fills the adapter, highlights the track the
 * AudioController is playing and feeds the letter index. Drag reordering (positive ids only) is
 * saved through MusicOrderSaver. Skin colours are stored in fields and reapplied through an
 * "UpdateColor" payload.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import app.database.MusicOrderSaver;
import app.database.PlaylistDatabase;
import app.dialog.MusicMenuDialog2;
import app.main.EmptyViewHelper;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import app.popupmenu.MusicSetMorePopup;
import skin.SkinConfig;
import skin.SkinManager;
import app.drag.DragCallback;
import app.drag.DragStateListener;
import app.drag.ItemMoveListener;
import common.ListUtils;
import app.util.MusicPreferences;
import app.util.MusicSetUtil;
import app.util.NativeAdWrapper;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.AppWallView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLetterIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.plus.music.musicplayer.R;

public class MusicListFragment extends BaseFragment {

    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyView;
    private SongAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MusicSet musicSet;
    private RecyclerLetterIndexController indexBar;
    private RecyclerLocationView locationView;
    /**
     * Set when the track changes while the fragment is not resumed, so onResume can re-highlight
     * the current track.
     */
    private boolean pendingRefresh;
    /**
     * These three colours are stored by onSkinChanged and read by SongViewHolder.setPlaying.
     */
    private int titleColor;
    private int artistColor;
    private int highlightColor;
    private NativeAdWrapper sectionHelper;
    /**
     * Created only for set id -4, and its presence adds one header row at adapter position 0.
     */
    private AppWallView appWallView;

    public static MusicListFragment newInstance(MusicSet musicSet, boolean showAppWall) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("set", musicSet);
        arguments.putBoolean("showAppWall", showAppWall);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Header row count, either 0 or 1, which the ad helper uses as its offset.
     */
    private int appWallItemCount() {
        return appWallView != null ? 1 : 0;
    }

    /**
     * Every song row reports itself draggable; an ad row neither moves nor takes a dragged song.
     * Dragging is limited by attaching the touch helper only for positive set ids.
     */
    private boolean isItemDraggable(int position) {
        return !sectionHelper.isAdPosition(position);
    }

    /**
     * Reads back the keys written by newInstance and falls back to a tracks set when no set was
     * passed.
     */
    private MusicSet getArgumentSet() {
        MusicSet musicSet = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            musicSet = arguments.getParcelable("set");
            arguments.getBoolean("showAppWall");
        }
        return musicSet == null ? MusicSetUtil.createTracksSet(activity) : musicSet;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getArgumentSet();
        // The app wall must exist before setAdOffset runs so the offset counts the header.
        // sectionHelper must exist before the adapter, because getItemCount and getItemViewType
        // use it.
        if (musicSet.getId() == -4) {
            appWallView = new AppWallView(activity);
        }
        sectionHelper = new NativeAdWrapper(activity, musicSet.getId() != -1);
        sectionHelper.setAdAtTop(musicSet.getId() == -1);
        sectionHelper.setAdOffset(appWallItemCount());
        recyclerView = rootView.findViewById(R.id.recyclerview);
        emptyView = new EmptyViewHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyView.showProgress(true);
        // The empty state's button appears for positive ids, -1 and -3. For -1 and -3 it opens the
        // library scan with rescan text; for positive ids it opens song selection for this set.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                emptyView.setShowExtraText(true);
                emptyView.setEmptyButtonText(activity.getString(R.string.rescan_library));
            }
            emptyView.setShowButton(true);
            emptyView.setEmptyButtonListener(v -> {
                if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                    AndroidUtil.start(activity, ScanMusicActivity.class);
                } else {
                    ActivityMusicSelect.start(activity, musicSet);
                }
            });
        }
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // Auto-measure is off and the size is fixed, so content changes do not trigger a new
        // layout measure.
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new SongAdapter(inflater);
        // Stable ids only for negative ids, where getItemId returns the position itself.
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);
        if (musicSet.getId() > 0) {
            // Only positive-id sets can be reordered by dragging; isItemDraggable also excludes ad
            // rows.
            new ItemTouchHelper(new DragCallback(this::isItemDraggable)).attachToRecyclerView(recyclerView);
        }
        RecyclerIndexBar recyclerIndexBar = rootView.findViewById(R.id.recyclerview_index);
        indexBar = new RecyclerLetterIndexController(recyclerView, recyclerIndexBar);
        // The index bar maps its positions through sectionHelper, so letter jumps land past ad and
        // header rows.
        indexBar.setPositionConverter(sectionHelper);
        // The location view sits in the activity's layout and may be null, which is why every use
        // is guarded.
        locationView = activity.findViewById(R.id.recyclerview_location);
        refreshLocation();
        refresh();
    }

    /**
     * Carries the background results to the UI thread; sets is filled only for id -4.
     */
    private class ListData {
        List<Music> items;
        int count;
        ArrayList<MusicSet> sets;
    }

    @Override
    protected ListData loadInBackground(Object object) {
        ListData data = new ListData();
        PlaylistDatabase db = PlaylistDatabase.getInstance();
        // For id -4 the albums are looked up by the set's name, while ids above 1 also reload the
        // set's own fields.
        List<Music> musics = db.getMusics(musicSet);
        data.count = musics.size();
        data.items = musics;
        if (musicSet.getId() == -4) {
            data.sets = db.getAlbumsByArtist(musicSet.getName());
        } else if (musicSet.getId() > 1)
            db.loadSet(musicSet);
        return data;
    }

    @Override
    protected void onDataLoaded(Object object, Object data) {
        // setItems resets the selection to -1 before highlightMusic works out the playing row
        // again. The song count is copied onto the set, and the empty view is chosen by the
        // adapter's row count.
        emptyView.showProgress(false);
        ListData listData = (ListData) data;
        adapter.setItems(listData.items);
        musicSet.setMusicCount(listData.count);
        adapter.highlightMusic(AudioController.getInstance().getCurrentMusic());
        indexBar.setMusicListIndex(musicSet, adapter.items);
        if (appWallView != null)
            appWallView.setAlbums(listData.sets);
        if (adapter.getItemCount() == 0)
            emptyView.showEmptyView();
        else
            emptyView.showRecyclerView();
    }

    @Override
    public void onUpdateFloatingButton(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        // Maps the set to the type key for the shuffle-button preference: positive ids and -3, -2,
        // -11 use 1; id -5 with an artist uses -4; any other id of 0 or below uses its own id. So
        // 7 gives 1 and -1 gives -1. When the preference is off, the button is unbound.
        locationView.setAllowShown(true);
        if (fab != null) {
            int type = musicSet.getId() <= 0
                    && musicSet.getId() != -3
                    && musicSet.getId() != -2
                    && musicSet.getId() != -11
                    ? musicSet.getId() == -5 && musicSet.getArtist() != null ? -4 : musicSet.getId()
                    : 1;
            if (MusicPreferences.getInstance().isShowShuffleButton(type)) {
                fab.bindRecyclerView(recyclerView, musicSet);
            } else {
                fab.bindRecyclerView(null, null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Refreshes ads, hides the letter overlay and detaches the activity-level location view
        // from this list before the view goes away.
        sectionHelper.refreshAds();
        indexBar.hideLetterOverlay();
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            adapter.highlightMusic(AudioController.getInstance().getCurrentMusic());
        }
    }

    /**
     * Attaches the location view and moves it to the highlighted row's adapter position.
     */
    public void refreshLocation() {
        if (locationView != null) {
            locationView.attachRecyclerView(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    @Override
    public void onSkinChanged(SkinConfig skinConfig) {
        // The colours are stored first and then a payload-only rebind is sent, so rows restyle
        // without reloading covers or text.
        highlightColor = skinConfig.getThemeColor();
        titleColor = skinConfig.getTextColor();
        artistColor = skinConfig.getSecondaryTextColor();
        super.onSkinChanged(skinConfig);
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "UpdateColor");
        }
    }

    public void showMorePopup(View view) {
        new MusicSetMorePopup(activity, musicSet).show2(view);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Sets -2 and -11 are reloaded 500 ms after each track change; the post is skipped when
        // the list view does not exist.
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null) {
                recyclerView.postDelayed(() -> loadData(), 500L);
            }
        }
        // Highlighting is done now only while resumed; otherwise it is deferred through
        // pendingRefresh.
        if (isResumed()) {
            adapter.highlightMusic(music);
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void refresh() {
        loadData();
    }

    /**
     * Rows respond to click and menu click; long click opens the editor only in negative-id sets,
     * where drag reordering is not attached.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragStateListener, View.OnLongClickListener {
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        PlayStateView playStateView;
        TextView countView;
        Music music;

        public SongViewHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            menuView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            playStateView = view.findViewById(R.id.music_item_state);
            countView = view.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * Alpha is 1 while the row is being dragged and 0.8 after the drag is released.
         */
        @Override
        public void onItemSelected() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(0.8f);
        }

        /**
         * Uses the colors last stored by onSkinChanged. The play count is shown only for id -11,
         * and only on rows that are not playing.
         */
        public void setPlaying(boolean playing) {
            if (playing) {
                countView.setVisibility(View.GONE);
                playStateView.setVisibility(View.VISIBLE);
                titleView.setTextColor(highlightColor);
                artistView.setTextColor(highlightColor);
            } else {
                playStateView.setVisibility(View.GONE);
                titleView.setTextColor(titleColor);
                artistView.setTextColor(artistColor);
                if (musicSet.getId() == -11) {
                    countView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The menu icon opens the song dialog. A row tap plays either this single song with mode
         * 1, or a copy of the whole list starting at this song with mode 1 or 2 depending on the
         * track-click preference; that same preference then opens the play screen.
         */
        @Override
        public void onClick(View v) {
            if (v == menuView) {
                MusicMenuDialog2.newInstance(music, musicSet).show(getHostFragmentManager(), null);
            } else {
                ArrayList<Music> musics = new ArrayList<>(adapter.items);
                if (MusicPreferences.getInstance().isClickAddQueue()) {
                    AudioController.getInstance().playMusicWithMode(music, 1);
                } else {
                    int playMode = MusicPreferences.getInstance().isTrackClickOperation() ? 1 : 2;
                    AudioController.getInstance().playMusicList(musicSet, musics, music, playMode);
                }
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                }
            }
        }

        /**
         * Returning true consumes the long click, so the normal click does not also fire.
         */
        @Override
        public boolean onLongClick(View v) {
            ActivityEdit.launch(activity, musicSet, music);
            return true;
        }

    }

    /**
     * Holds the app wall view as the header row; it needs no binding.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Works in adapter positions, which include ad and header rows, while items is indexed by data
     * position through sectionHelper.
     */
    private class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

        private final MusicOrderSaver orderSaver;
        private List<Music> items;
        private final LayoutInflater inflater;
        /**
         * Adapter position of the playing row, or -1 when no row is playing.
         */
        private int selectedPosition = -1;

        public SongAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.orderSaver = new MusicOrderSaver();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must fall within the adapter's row count.
            if (items == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition <= -1 || toPosition >= getItemCount())
                return;
            // The highlight follows the swap: with the selection at 3, a move from 3 to 4 sets it
            // to 4, and a move from 4 to 3 sets it to 4 as well.
            if (selectedPosition == fromPosition)
                selectedPosition = toPosition;
            else if (selectedPosition == toPosition)
                selectedPosition = fromPosition;
            // Swaps in data space and then saves a snapshot of the whole new order under the set
            // id.
            Collections.swap(items, sectionHelper.getDataPosition(fromPosition), sectionHelper.getDataPosition(toPosition));
            ArrayList<Music> musics = new ArrayList<>(items);
            orderSaver.saveOrder(musics, musicSet.getId());
        }

        public void setItems(List<Music> items) {
            this.items = items;
            this.selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Rebinds only the old and new rows, each checked against the row count. Their boolean
         * payloads are not handled by the payload onBind, so they fall through to a full bind that
         * recomputes the playing state.
         */
        public void setSelectedPosition(int position) {
            if (selectedPosition == position)
                return;
            int old = selectedPosition;
            this.selectedPosition = position;
            if (old >= 0 && old < getItemCount())
                notifyItemChanged(old, false);
            if (position >= 0 && position < getItemCount())
                notifyItemChanged(position, true);
        }

        @Override
        public int getItemCount() {
            // The data size converted into adapter space, so ad and header rows are counted.
            return sectionHelper.toAdapterPosition(ListUtils.size(items));
        }

        @Override
        public long getItemId(int position) {
            return musicSet.getId() < 0 ? position : super.getItemId(position);
        }

        /**
         * View types are 1 for the header, 5000 for ads and 2 for songs, and onCreateViewHolder
         * builds a holder for each.
         */
        @Override
        public int getItemViewType(int position) {
            if (sectionHelper.isInHeader(position)) {
                return 1;
            } else if (sectionHelper.isAdPosition(position)) {
                return 5000;
            } else {
                return 2;
            }
        }

        void highlightMusic(Music music) {
            // An empty list gives -1 without searching, and a song that is not found also gives -1
            // from indexOf. The result is turned into an adapter position before the adapter and
            // the location view are updated.
            int position = ListUtils.size(items) == 0 ? -1 : items.indexOf(music);
            position = sectionHelper.toAdapterPosition(position);
            setSelectedPosition(position);
            if (locationView != null)
                locationView.setPosition(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad rows bind with the current skin and skip song binding; header rows get only the
            // skin.
            if (holder.getItemViewType() == 5000) {
                ((NativeAdWrapper.NativeAdHolder) holder).bindAd(SkinManager.getInstance().getCurrentSkin());
                return;
            }
            SkinManager.getInstance().applySkin(holder.itemView);
            int type = holder.getItemViewType();
            if (type == 1) return;
            // The adapter position must be converted to a data position before indexing items.
            Music music = items.get(sectionHelper.getDataPosition(position));
            SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.titleView.setText(music.getTitle());
            songHolder.artistView.setText(music.getArtist());
            songHolder.countView.setText(String.valueOf(music.getPlayCount()));
            songHolder.setPlaying(position == selectedPosition);
            MusicImageLoader.loadMusicCover(songHolder.albumView, music, IconResources.categoryIcon(-1, false));
            songHolder.menuView.setOnClickListener(songHolder);
            songHolder.music = music;
        }

        /**
         * An "UpdateColor" payload on a song row only reapplies colours, keeping its current
         * playing state by reading the play-state view's visibility; anything else goes through
         * the full bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (payloads.contains("UpdateColor") && holder.getItemViewType() == 2) {
                SongViewHolder songHolder = (SongViewHolder) holder;
                songHolder.setPlaying(songHolder.playStateView.getVisibility() == View.VISIBLE);
            } else
                super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows reuse the single app wall view, so that view is only valid for set id
            // -4.
            if (viewType == 5000) {
                return new NativeAdWrapper.NativeAdHolder(sectionHelper.createAdContainer(R.layout.layout_native_banner_item));
            } else if (viewType == 1) {
                return new EmptyViewHolder(appWallView.getView());
            } else {
                return new SongViewHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
            }
        }
    }
}
