/*
 * Lists the playback queue, one row per song numbered from 1, and highlights the song that matches
 * currentMusic. setQueue replaces the list with a full refresh, while setCurrentMusic sends an
 * "updateState" payload to every row so only the highlight and favorite icon are redrawn, not the
 * text. Taps on a row, its remove icon or its favorite icon all go to the single
 * OnItemClickListener, which receives the tapped view to tell them apart. currentMusic starts as
 * AudioController's current song when the adapter is built.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.ColorFilterUtil;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import common.ListUtils;
import util.ScreenUtil;
import app.listener.OnItemClickListener;
import skin.SkinManager;

import com.prisario.music.entity.Music;

import java.util.List;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;
import music.controller.MusicUtils;

public class LockScreenQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Kept by reference as given; getItemCount reads its size through ListUtils.size, and it must
     * be set before rows are bound.
     */
    private List<Music> queue;
    private OnItemClickListener<Music> itemClickListener;
    private Music currentMusic;

    public LockScreenQueueAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        this.currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    public void setCurrentMusic(Music music) {
        this.currentMusic = music;
        // updateSelection reads currentMusic from the adapter, so a payload pass over every row is
        // enough after this field changes.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setOnItemClickListener(OnItemClickListener<Music> onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(this.queue);
    }

    public void setQueue(List<Music> list) {
        this.queue = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((QueueItemHolder)viewHolder).bind(this.queue.get(i));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> list) {
        // Any bind carrying "updateState" only refreshes the selection; all others fall back to
        // the base method, which runs the full two-argument bind.
        if (list.contains("updateState")) {
            ((QueueItemHolder) viewHolder).updateSelection();
        } else {
            super.onBindViewHolder(viewHolder, i, list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new QueueItemHolder(this.inflater.inflate(R.layout.dialog_lock_screen_queue_item, viewGroup, false));
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Music music;
        private TextView titleView;
        private ImageView removeView;
        private TextView artistView;
        private ImageView favoriteView;

        public QueueItemHolder(View view) {
            super(view);
            this.favoriteView = (ImageView) view.findViewById(R.id.music_item_favorite);
            this.removeView = (ImageView) view.findViewById(R.id.music_item_remove);
            this.titleView = (TextView) view.findViewById(R.id.music_item_title);
            this.artistView = (TextView) view.findViewById(R.id.music_item_artist);
            view.setOnClickListener(this);
            this.removeView.setOnClickListener(this);
            this.favoriteView.setOnClickListener(this);
            // Caps the title at 66% of the screen width minus 128 dp; if 128 dp is 384 px on a
            // 1080 px screen, the cap is (1080 - 384) * 0.66 = 459.36, truncated to 459 px.
            this.titleView.setMaxWidth((int) (((float) (ScreenUtil.getScreenWidth(view.getContext()) - DensityUtil.dp2px(view.getContext(), 128.0f))) * 0.66f));
            int accentColor = SkinManager.getInstance().getCurrentSkin().getThemeColor();
            // The colors are state lists built from a fixed color and the skin's theme color read
            // once per holder, so setSelected in updateSelection switches them without setting
            // colors again.
            this.titleView.setTextColor(ColorFilterUtil.createSelectedColorList(-1, accentColor));
            this.artistView.setTextColor(ColorFilterUtil.createSelectedColorList(-1275068417, accentColor));
        }

        @SuppressLint("SetTextI18n")
        void bind(Music music) {
            this.music = music;
            // Right-to-left layouts put the number after the title, e.g. "Song. 3" instead of "3.
            // Song", and move the artist separator to the end the same way.
            if (LayoutDirectionUtil.isRtl(context)) {
                this.titleView.setText(music.getTitle() + ". " + (getAdapterPosition() + 1));
                this.artistView.setText(music.getArtist() + " - ");
            } else {
                this.titleView.setText((getAdapterPosition() + 1) + ". " + music.getTitle());
                this.artistView.setText(" - " + music.getArtist());
            }
            updateSelection();
        }

        /**
         * The title and artist are highlighted when MusicUtils.isSame matches this song with
         * the current one. The favorite icon follows the song's own flag.
         */
        void updateSelection() {
            boolean isSame = MusicUtils.isSame(currentMusic, music);
            this.titleView.setSelected(isSame);
            this.artistView.setSelected(isSame);
            this.favoriteView.setSelected(this.music.isFavorite());
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored; the listener also receives the row's current
            // adapter position.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(music, view, getAdapterPosition());
            }
        }
    }
}
