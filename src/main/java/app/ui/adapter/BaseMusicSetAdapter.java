/*
 * Drives the reorderable, multi-select list on the playlist edit screen. The list of sets and the
 * selected collection come from the caller and are changed in place. Row clicks add or remove a
 * set and ask the activity to update its title. A touch on the drag handle starts an
 * ItemTouchHelper drag whose moves swap entries through onItemMove. After a delay, new sort
 * numbers are computed and passed to BackgroundTasks for the playlist database. Subclasses supply
 * the row holder through createHolder and may draw covers by overriding bindCover.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.datamodel.ClassHolder;
import app.util.MusicSetUtil;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import skin.OnTextColorListener;
import skin.SkinConfig;
import skin.SkinManager;
import app.drag.DragStateListener;
import app.drag.ItemMoveListener;
import music.controller.AudioController;
import common.ListUtils;
import debug.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import media.plus.music.musicplayer.R;

public abstract class BaseMusicSetAdapter extends RecyclerView.Adapter<BaseMusicSetAdapter.MusicSetHolder>
        implements ItemMoveListener, OnTextColorListener {

    protected final MusicRecyclerView recyclerView;
    protected final androidx.recyclerview.widget.ItemTouchHelper touchHelper;
    /**
     * Held by reference, not copied, so swaps here reorder the caller's list too.
     */
    protected final List<MusicSet> musicSets;
    protected final Collection<MusicSet> selectedSets;
    protected LayoutInflater inflater;
    protected final ActivityPlaylistEdit activity;

    public BaseMusicSetAdapter(
            ActivityPlaylistEdit activity,
            MusicRecyclerView recyclerView,
            androidx.recyclerview.widget.ItemTouchHelper touchHelper,
            List<MusicSet> musicSets,
            Collection<MusicSet> selectedSets) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.touchHelper = touchHelper;
        this.musicSets = musicSets;
        this.selectedSets = selectedSets;
    }

    protected abstract MusicSetHolder createHolder(View itemView);

    @Override
    public void onBindViewHolder(MusicSetHolder holder, int position) {
        SkinManager.getInstance().applySkin(holder.itemView, this);
        holder.bind(musicSets.get(position), position);
    }

    @Override
    public MusicSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(musicSets);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, not the set, so an item's id changes when it is moved.
        return position;
    }

    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
        // Out-of-range positions from the drag callback are ignored, leaving the list untouched.
        if (ListUtils.isInvalidIndex(musicSets, fromPosition)
                || ListUtils.isInvalidIndex(musicSets, toPosition)) {
            return;
        }
        Collections.swap(musicSets, fromPosition, toPosition);
        DebugLog.postDelayed(
                "updateListSort",
                new Runnable() {
                    @Override
                    public void run() {
                        // The copy is taken when the delayed task runs, so it holds the order
                        // after all swaps so far; sort numbers start at 1, so [C, B, A] gets C=1,
                        // B=2, A=3.
                        final List<MusicSet> next = new ArrayList<>(musicSets);
                        int order = 0;
                        for (MusicSet musicSet : next) {
                            musicSet.setSort(++order);
                        }
                        // Only the renumbering happens in the delayed task; the database write and
                        // the change event are passed on to BackgroundTasks.execute.
                        BackgroundTasks.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        PlaylistDatabase.getInstance().updatePlaylistSort(next);
                                        AudioController.getInstance().dispatchEvent(new ClassHolder());
                                    }
                                });
                    }
                },
                1500);
    }

    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        return false;
    }

    public class MusicSetHolder extends RecyclerView.ViewHolder
            implements DragStateListener, View.OnClickListener, View.OnTouchListener {
        public MusicSet musicSet;
        public ImageView checkBox, dragHandle, albumImage;
        public TextView extraView, titleView;

        /**
         * RecyclerView rejects notifyDataSetChanged while it is computing layout, so this retries
         * every 100 ms until it can; removing callbacks first keeps at most one retry pending.
         */
        public Runnable refreshRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        if (!recyclerView.isComputingLayout()) {
                            notifyDataSetChanged();
                        } else {
                            recyclerView.removeCallbacks(this);
                            recyclerView.postDelayed(this, 100);
                        }
                    }
                };

        public MusicSetHolder(View itemView) {
            super(itemView);
            checkBox = (ImageView) itemView.findViewById(R.id.music_item_checkbox);
            // The checkbox itself is not clickable, so taps reach the row's onClick, which toggles
            // it.
            checkBox.setClickable(false);
            dragHandle = (ImageView) itemView.findViewById(R.id.music_item_drag);
            albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            extraView = (TextView) itemView.findViewById(R.id.music_item_extra);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            // When a drag ends, the whole list is refreshed so rows moved by swaps bind to their
            // new positions.
            refreshRunnable.run();
        }

        public void bind(MusicSet musicSet, int position) {
            this.musicSet = musicSet;
            bindCover(musicSet, position);
            titleView.setText(musicSet.getName());
            extraView.setText(MusicSetUtil.describeTrackCount(musicSet.getMusicCount()));
            // The check state comes from the shared selected collection, so it survives rows being
            // recycled.
            checkBox.setSelected(selectedSets.contains(musicSet));
        }

        public void bindCover(MusicSet musicSet, int position) {
            BaseMusicSetAdapter.this.bindCover(albumImage, musicSet, position);
        }

        @Override
        public void onClick(View v) {
            // The checkbox state after the toggle decides whether the set joins or leaves the
            // shared collection.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selectedSets.add(musicSet);
            } else {
                selectedSets.remove(musicSet);
            }
            activity.updateSelectionTitle();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                // A drag starts only when there is an item animator and it is idle; the down event
                // is consumed either way.
                if (animator != null && !animator.isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Does nothing by default; subclasses override this or the holder's bindCover to show a cover.
     */
    protected void bindCover(ImageView albumImage, MusicSet musicSet, int position) {

    }
}
