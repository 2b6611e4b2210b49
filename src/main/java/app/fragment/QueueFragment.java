/*
 * Shows the current playback queue from AudioController and lets the user reorder it by a drag
 * handle, play a track, favourite it or open its menu, save the queue as a playlist, or clear it.
 * refresh copies the controller's queue into QueueAdapter and switches between the list and the
 * empty view, and onMusicChanged redraws the rows and the "(n/size)" header. A drag swaps rows in
 * both the adapter's copy and the controller and sets the shared drag flag. When the drag ends, a
 * redraw and an IntHolder event follow only if a swap happened. Inside MusicPlayActivity the
 * screen uses fixed light text and a dark gradient title, and tells the activity when the queue is
 * shown or removed.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;
import app.datamodel.IntHolder;
import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog;
import app.main.EmptyViewHelper;
import app.playlistdialog.FavouriteBuilder;
import app.drag.DragCallback;
import app.drag.DragStateListener;
import app.drag.ItemMoveListener;
import skin.OnTextColorListener;
import skin.SkinConfig;
import skin.SkinManager;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import music.controller.AudioController;
import music.controller.MusicUtils;

import java.util.Collections;
import java.util.List;

import media.plus.music.musicplayer.R;

public class QueueFragment extends BaseFragment implements View.OnClickListener {

    private QueueAdapter queueAdapter;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerLocationView mRecyclerLocationView;
    private EmptyViewHelper emptyViewController;
    private boolean inPlayer;
    private TextView mMusicTotalInfo;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Shared by adapter and holders: onItemSelected clears it when a drag begins, onItemMove sets
     * it on each swap, and onItemClear reads it to decide whether to broadcast and redraw.
     */
    private boolean drag;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        View mMainTitleLayout = view.findViewById(R.id.main_title_layout);
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.action_bar_margin_top));
        // The host activity decides the styling and whether the activity must be told when the
        // queue appears or goes away.
        inPlayer = activity instanceof MusicPlayActivity;
        if (inPlayer) {
            // A gradient from translucent black at the top to transparent sits behind the title
            // only in the player.
            ViewUtil.setBackground(mMainTitleLayout, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xcc000000, 0}));
        }
        view.findViewById(R.id.playlist_iv_save).setOnClickListener(this);
        view.findViewById(R.id.playlist_iv_close).setOnClickListener(this);
        view.findViewById(R.id.playlist_iv_raw).setOnClickListener(this);
        view.findViewById(R.id.playlist_iv_clean).setOnClickListener(this);
        mMusicTotalInfo = (TextView) view.findViewById(R.id.music_total_info);
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        emptyViewController = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        queueAdapter = new QueueAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(queueAdapter);
        // Long-press dragging is off, so drags start only from the handle touch in
        // QueueViewHolder.onTouch.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        mItemTouchHelper = new ItemTouchHelper(dragCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        mRecyclerLocationView = (RecyclerLocationView) view.findViewById(R.id.recyclerview_location);
        mRecyclerLocationView.attachRecyclerView(recyclerView);
        refresh();
        // After refresh fills the list, the list scrolls so the playing track's row is in view.
        layoutManager.scrollToPosition(AudioController.getInstance().getPlayIndex());
        // Paired with the false calls in onDestroyView, so the activity knows the queue is on
        // screen only while this view exists.
        if (inPlayer) {
            ((MusicPlayActivity) activity).setQueueShown(true);
            ((MusicPlayActivity) activity).setQueueAttached(true);
        }
    }

    /**
     * The location view gets the zero-based index, while the text shows it one-based and capped at
     * size. For example, index 4 with size 10 reads "(5/10)", index 10 with size 10 stays
     * "(10/10)", and an empty queue with index 0 reads "(0/0)".
     */
    public void updateQueueInfo(int index, int size) {
        mRecyclerLocationView.setPosition(index);
        index++;
        if (index > size) {
            index = size;
        }
        mMusicTotalInfo.setText(activity.getString(R.string.playing_queue) + " (" + index + "/" + size + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close and raw both just go back.
            case R.id.playlist_iv_close:
            case R.id.playlist_iv_raw:
                activity.onBackPressed();
                break;
            case R.id.playlist_iv_save:
                // Saving needs a non-empty queue and passes a fresh copy of the controller's queue
                // to the playlist picker.
                if (queueAdapter.getItemCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    ActivityPlaylistSelect.start(activity, AudioController.getInstance().getMusicListCopy(false), 0);
                }
                break;
            case R.id.playlist_iv_clean:
                if (queueAdapter.getItemCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    // Clearing goes through CommonDialog of type 4 built for MusicSet(-9), rather
                    // than changing the queue here.
                    CommonDialog.newInstance(4, new FavouriteBuilder().setMusicSet(new MusicSet(-9)))
                            .show(activity.getSupportFragmentManager(), null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (mRecyclerLocationView != null) {
            mRecyclerLocationView.detachRecyclerView(recyclerView);
        }
        if (inPlayer) {
            ((MusicPlayActivity) activity).setQueueShown(false);
            ((MusicPlayActivity) activity).setQueueAttached(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onSkinChanged(SkinConfig newConfig) {
        // Outside the player the base skin handling applies; inside it, only the location view is
        // tinted with the theme color, and the fixed player colors are kept.
        if (!inPlayer) {
            super.onSkinChanged(newConfig);
        } else {
            ColorStateList defaultColor = ColorStateList.valueOf(newConfig.getThemeColor());
            ImageViewCompat.setImageTintList(mRecyclerLocationView, defaultColor);
        }
    }

    /**
     * Queue adapter. Its colors and layout type are read once at construction, so a later skin or
     * orientation change reaches it only when the fragment creates a new adapter.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueViewHolder> implements ItemMoveListener {
        private List<Music> musics;
        private final LayoutInflater inflater;
        private final int layoutType;
        private final int accentColor;
        private final int textColor;
        private final int subTextColor;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // The layout type is 1 in landscape and 2 otherwise, and getItemViewType returns it
            // for every position; onCreateViewHolder inflates the same layout in both cases.
            this.layoutType = ScreenUtil.isLandscape(activity) ? 1 : 2;
            SkinConfig skinManager = SkinManager.getInstance().getCurrentSkin();
            this.accentColor = skinManager.getThemeColor();
            if (inPlayer) {
                // In the player, titles use opaque white and secondary text uses translucent
                // white, whatever the skin is.
                this.textColor = 0xffffffff;
                this.subTextColor = 0xb3ffffff;
            } else {
                this.textColor = skinManager.getTextColor();
                this.subTextColor = skinManager.getSecondaryTextColor();
            }
        }

        private int indexOf(Music music) {
            return MusicUtils.indexOf(musics, music);
        }

        /**
         * Valid positions run from 0 to the item count minus 1.
         */
        private boolean isValidPosition(int index) {
            return index < getItemCount() && index > -1;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onItemMove(int fromPosition, final int toPosition) {
            // Both positions must be valid and a list must be loaded; each accepted call records
            // that the drag changed the order.
            if (musics != null && isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                drag = true;
                Collections.swap(musics, fromPosition, toPosition);
                // Swapping the controller's queue along with the adapter's copy keeps the two
                // orders aligned, so a row's adapter position stays the queue index used by
                // playListWithFlags.
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                AudioController.getInstance().releaseHelper();
                // The current track may have moved, so its index is found by searching the
                // reordered list for it.
                updateQueueInfo(indexOf(AudioController.getInstance().getCurrentMusic()),
                        AudioController.getInstance().getQueueCount());
            }
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position) {
            Music music = musics.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.extraView.setText(music.getArtist());
            holder.timeView.setText(MusicUtils.formatTime(music.getDuration()));
            holder.favoriteView.setSelected(music.isFavorite());
            // The row at the controller's play index uses the accent color and shows the favourite
            // button; every other row hides that button.
            if (position == AudioController.getInstance().getPlayIndex()) {
                holder.titleView.setTextColor(accentColor);
                holder.extraView.setTextColor(accentColor);
                holder.favoriteView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(textColor);
                holder.extraView.setTextColor(subTextColor);
                holder.favoriteView.setVisibility(View.GONE);
            }
            // Alpha is reset because a holder dimmed while dragged may be rebound.
            holder.itemView.setAlpha(1f);
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = inflater.inflate(R.layout.music_play_fragment_list_item,
                    parent, false);
            return new QueueViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return layoutType;
        }

        public void setMusics(List<Music> musics) {
            // The previous list is emptied before the new one replaces it.
            if (this.musics != null) {
                this.musics.clear();
            }
            this.musics = musics;
            notifyDataSetChanged();
        }
    }

    /**
     * Row holder: touching the handle starts a drag, the menu icon opens the track menu, the heart
     * toggles the favourite, and any other row click plays from that row.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements DragStateListener, View.OnClickListener, View.OnTouchListener, OnTextColorListener {
        private ImageView mMusicItemDrag;
        private ImageView menuView;
        ImageView favoriteView;
        private TextView titleView;
        private TextView extraView;
        private TextView timeView;

        Music music;

        public QueueViewHolder(View itemView) {
            super(itemView);
            mMusicItemDrag = (ImageView) itemView.findViewById(R.id.music_item_drag);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            favoriteView = (ImageView) itemView.findViewById(R.id.music_item_favorite);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            extraView = (TextView) itemView.findViewById(R.id.music_item_extra);
            timeView = (TextView) itemView.findViewById(R.id.music_item_time);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            favoriteView.setOnClickListener(this);
            mMusicItemDrag.setOnTouchListener(this);
            SkinManager.getInstance().applySkin(itemView, this);
        }


        @Override
        public void onItemSelected() {
            // A new drag starts with no swap recorded.
            drag = false;
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            // Only when onItemMove swapped at least once during this drag does it dispatch
            // IntHolder(0) and redraw through refreshRunnable.
            if (drag) {
                AudioController.getInstance().dispatchEvent(new IntHolder(0));
                refreshRunnable.run();
            }
        }

        @Override
        public boolean apply(SkinConfig mSkinConfig, Object tag, View view) {
            if ("itemFavorite".equals(tag)) {
                ColorStateList favoriteColor = ColorFilterUtil.createSelectedColorList(
                        inPlayer ? 0xb3ffffff : mSkinConfig.getSecondaryTextColor(), 0xffff5a5a);
                ImageViewCompat.setImageTintList((ImageView) view, favoriteColor);
                return true;
            }
            return inPlayer;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing the handle starts the drag directly
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // No drag starts while the item animator is running, for example during the redraw
                // after a previous drag. The down event is consumed either way, so the handle does
                // not pass it on.
                if (!recyclerView.getItemAnimator().isRunning()) {
                    mItemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // RecyclerView throws if notifyDataSetChanged is called while it computes a
                // layout, so this retries after 100 ms. Pending copies are removed first, so at
                // most one retry is queued.
                if (recyclerView.isComputingLayout()) {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100L);
                } else {
                    queueAdapter.notifyDataSetChanged();
                }
            }
        };

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                MusicMenuDialog.newInstance(music).show(getHostFragmentManager(), null);
            } else if (v == favoriteView) {
                AudioController.getInstance().toggleFavorite(music);
            } else {
                // Plays the controller's queue from this row's adapter position, which matches the
                // queue index because drags swap both lists.
                AudioController.getInstance().playListWithFlags(null, getAdapterPosition(), 2);
            }
        }

    }

    @Override
    public void onMusicChanged(Music newMusic) {
        // A null track is ignored; a full redraw moves the highlight to the new play index.
        if (newMusic != null) {
            queueAdapter.notifyDataSetChanged();
            updateQueueInfo(AudioController.getInstance().getPlayIndex(),
                    AudioController.getInstance().getQueueCount());
        }
    }

    @Override
    public boolean apply(SkinConfig mSkinConfig, Object tag, View view) {
        // The itemTextButton tag gets the skin's text color and a pressed-state background whose
        // colors depend on a light or dark theme; other tags fall back to the base handling.
        if ("itemTextButton".equals(tag)) {
            TextView textView = (TextView) view;
            textView.setTextColor(mSkinConfig.getTextColor());
            ViewUtil.setBackground(view, ColorUtil.createSelector(mSkinConfig.isLightTheme() ? 0x0d000000 : 0, 0x0dffffff));
            return true;
        }
        return super.apply(mSkinConfig, tag, view);
    }

    @Override
    public void refresh() {
        // Reloads a copy of the controller's queue. The location view is allowed only when there
        // are rows, and the empty view replaces the list when there are none.
        queueAdapter.setMusics(AudioController.getInstance().getMusicListCopy(false));
        mRecyclerLocationView.setAllowShown(queueAdapter.getItemCount() > 0);
        updateQueueInfo(AudioController.getInstance().getPlayIndex(),
                AudioController.getInstance().getQueueCount());
        if (queueAdapter.getItemCount() == 0) {
            emptyViewController.showEmptyView();
        } else {
            emptyViewController.showRecyclerView();
        }
    }
}
