/*
 * Shows the current play queue in a RecyclerView, with buttons to cycle the play mode, save the
 * queue as a playlist, clear it through a CommonDialog, and close. The adapter holds the list
 * returned by getMusicListCopy(false), and each row binds its index as the controller index for
 * remove, play and highlight. Rows are reordered only from a drag handle. When onItemMove runs, it
 * swaps the same two indices in the adapter list and in the controller and sets the shared
 * dragging flag. onItemClear then dispatches an event and rebinds every row. refresh and
 * onMusicChanged re-pull the data or rebind it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.playlistdialog.FavouriteBuilder;

import app.datamodel.IntHolder;

import skin.SkinConfig;
import skin.SkinManager;

import app.drag.DragCallback;
import app.drag.DragStateListener;
import app.drag.ItemMoveListener;

import music.controller.AudioController;

import playmode.PlayModeHelper;
import playmode.PlayQueue;

import util.LayoutDirectionUtil;
import util.ScreenUtil;
import util.ToastUtil;

import base.BaseDialogFragment;

import java.util.Collections;
import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * 播放队列对话框（保存列表或播放列表）
 */
public class PlayQueueDialog extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private QueueAdapter queueAdapter;
    private ItemTouchHelper touchHelper;
    private TextView titleView;
    private ImageView modeButton;
    /**
     * Shared by every holder and the adapter. onItemSelected clears it, onItemMove sets it, and
     * onItemClear reads it.
     */
    private boolean dragging;
    /**
     * The three colours are read from the current skin when the content view is created.
     * updateHighlight uses them for every row.
     */
    private int normalTextColor;
    private int subTextColor;
    private int highlightTextColor;

    public static PlayQueueDialog newInstance() {
        return new PlayQueueDialog();
    }

    /**
     * Reads modeButton and titleView, so it can run only after onCreateContentView has assigned
     * them.
     */
    @Override
    public void updateModeIcon() {
        PlayQueue<Music> playMode = AudioController.getInstance().getPlayMode();
        modeButton.setImageResource(PlayModeHelper.getModeIcon(playMode));
        titleView.setText(PlayModeHelper.getModeTitle(null, playMode));
        // Only a non-zero repeat mode gets the queue count appended after a space.
        if (playMode.getRepeatMode() != 0) {
            titleView.append(" " + getString(R.string.music_queue, AudioController.getInstance().getQueueCount()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_mode:
                AudioController.getInstance().setPlayMode(PlayModeHelper.nextMode());
                break;
            case R.id.current_list_save:
                // Saving is offered only for a non-empty list, and it passes the adapter's own
                // list. An empty queue shows a toast instead.
                if (queueAdapter.getItemCount() > 0) {
                    ActivityPlaylistSelect.start(activity, queueAdapter.items, 0);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
            case R.id.current_list_delete:
                if (queueAdapter.getItemCount() > 0) {
                    // Nothing is removed here. Clearing is left to a CommonDialog built with a
                    // FavouriteBuilder on MusicSet -9, and only a non-empty queue opens it.
                    CommonDialog.newInstance(4,
                            new FavouriteBuilder().setMusicSet(new MusicSet(-9))
                    ).show(activity.getSupportFragmentManager(), null);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
            case R.id.current_list_close:
                dismiss();
                break;
        }
    }

    @Override
    protected int calcDialogHeight(Configuration configuration) {
        // The height is 72% of the screen width in landscape and 60% of the screen height in
        // portrait. For example, a 2340 px tall portrait screen gives (int) 1404.0 = 1404 px.
        return (int) (ScreenUtil.isLandscape(configuration)
                ? ScreenUtil.getScreenWidth(activity) * 0.72f
                : ScreenUtil.getScreenHeight(activity) * 0.6f);
    }

    @Override
    public void onMusicChanged(Music music) {
        // queueAdapter is set only in onCreateContentView, so a call before that does nothing.
        // Rebinding every row moves the highlight to the new play index.
        if (queueAdapter != null) {
            queueAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SkinConfig config = SkinManager.getInstance().getCurrentSkin();
        normalTextColor = config.getTextColor();
        subTextColor = config.getSecondaryTextColor();
        highlightTextColor = config.getThemeColor();
        View view = inflater.inflate(R.layout.dialog_queue_list, container, false);
        modeButton = view.findViewById(R.id.current_list_mode);
        titleView = view.findViewById(R.id.current_list_title);
        recyclerView = view.findViewById(R.id.current_list_recycler);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        view.findViewById(R.id.current_list_save).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);
        view.findViewById(R.id.current_list_close).setOnClickListener(this);
        modeButton.setOnClickListener(this);

        queueAdapter = new QueueAdapter();
        recyclerView.setAdapter(queueAdapter);
        // Long-press dragging is turned off, so a drag starts only from the handle's ACTION_DOWN
        // in onTouch.
        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // The list is loaded before scrolling, so the scroll to the play index has rows to reach.
        refresh();
        updateModeIcon();
        layoutManager.scrollToPosition(AudioController.getInstance().getPlayIndex());
        return view;
    }

    @Override
    public void refresh() {
        if (queueAdapter != null) {
            // Replaces the adapter's list with a fresh one from the controller and rebinds every
            // row.
            queueAdapter.setItems(AudioController.getInstance().getMusicListCopy(false));
        }
        updateModeIcon();
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements DragStateListener, View.OnClickListener, View.OnTouchListener {
        private TextView titleView;
        private TextView artistView;
        private View removeButton;
        private View favoriteButton;
        private View dragHandle;
        private Music music;
        /**
         * The index at bind time. It is used as the controller index in onClick, so it goes stale
         * after a swap until the rows are rebound.
         */
        private int position;
        /**
         * RecyclerView throws IllegalStateException if notifyDataSetChanged is called during a
         * layout pass. This runnable reposts itself every 100 ms until the layout finishes, and
         * removeCallbacks keeps at most one copy pending.
         */
        private Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    queueAdapter.notifyDataSetChanged();
                } else {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        public QueueItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.current_list_music_title);
            artistView = itemView.findViewById(R.id.current_list_music_artist);
            removeButton = itemView.findViewById(R.id.current_list_remove);
            favoriteButton = itemView.findViewById(R.id.current_list_favorite);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            removeButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onItemClear() {
            // Undoes the 0.8 alpha set in onItemSelected.
            itemView.setAlpha(1.0f);
            // dragging is set only by onItemMove, so the event and refresh fire only when a drag
            // actually reordered rows. onItemSelected resets it when a drag starts.
            if (dragging) {
                // Dispatches an IntHolder(0) event through the controller. The rebind then
                // refreshes the stale bind positions left by the swaps.
                AudioController.getInstance().dispatchEvent(new IntHolder(0));
                updateRunnable.run();
            }
        }

        @Override
        public void onItemSelected() {
            // Clears the flag at the start of each drag, so a drag that never moves a row does not
            // fire the event.
            dragging = false;
            itemView.setAlpha(0.8f);
        }

        public void bind(int position, Music song) {
            this.position = position;
            this.music = song;
            titleView.setText(song.getTitle());
            // In right-to-left layouts the separator goes after the artist instead of before it.
            artistView.setText(LayoutDirectionUtil.isRtl(activity) ?
                    song.getArtist() + " - "
                    : " - " + song.getArtist());
            favoriteButton.setSelected(song.isFavorite());
        }

        public void updateHighlight(int playingIndex) {
            // Highlights the row whose bind position equals the controller's play index.
            boolean highlight = this.position == playingIndex;
            titleView.setTextColor(highlight ? highlightTextColor : normalTextColor);
            artistView.setTextColor(highlight ? highlightTextColor : subTextColor);
        }

        @Override
        public void onClick(View v) {
            if (removeButton == v) {
                // Removes the entry by its bind-time index in the controller's queue.
                AudioController.getInstance().removeMusicAt(position);
            } else if (favoriteButton == v) {
                AudioController.getInstance().toggleFavorite(music);
            } else if (itemView == v) {
                // Play
                AudioController.getInstance().playList(null, position);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A drag starts only when the item animator is idle. Returning true consumes
                    // the down event, so touching the handle never counts as a row click. Every
                    // other action returns false.
                    if (!recyclerView.getItemAnimator().isRunning()) {
                        touchHelper.startDrag(this);
                    }
                    return true;
            }
            return false;
        }
    }

    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemMoveListener {
        private List<Music> items;
        private LayoutInflater inflater;

        QueueAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        private boolean isValidPosition(int position) {
            // A position is valid only from 0 to getItemCount() - 1.
            return position < getItemCount() && position > -1;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores the move when there is no list or either index is out of range.
            if (items == null || !isValidPosition(fromPosition) || !isValidPosition(toPosition)) {
                return;
            }
            // The adapter list and the controller queue are swapped at the same indices to keep
            // them aligned. For example, dragging row 2 above row 1 gives onItemMove(2, 1), which
            // swaps entries 2 and 1 in both.
            dragging = true;
            // Swap data
            Collections.swap(items, fromPosition, toPosition);
            // Swap the play queue
            AudioController.getInstance().swapMusic(fromPosition, toPosition);
            AudioController.getInstance().releaseHelper();
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            holder.bind(position, items.get(position));
            // Each bind reads the play index again, so rebinding is enough to move the highlight.
            holder.updateHighlight(AudioController.getInstance().getPlayIndex());
        }

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.dialog_queue_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // Reports 0 until setItems has been called.
            return items != null ? items.size() : 0;
        }

        void setItems(List<Music> songs) {
            // Keeps the given list by reference. getItemCount and onItemMove both work on this
            // same list.
            this.items = songs;
            notifyDataSetChanged();
        }
    }

}
