/*
 * Lists one directory's entries in a RecyclerView using two view types: directory entries are
 * bound by SetViewHolder and song entries by MusicViewHolder. Both holders forward clicks to a
 * single DirectoryItemClickListener together with the clicked view. currentMusic starts from
 * AudioController's current song and decides which song row shows the PlayStateView.
 * setCurrentMusic notifies every row with an "updateState" payload, so song rows only toggle that
 * indicator, while directory rows fall back to a full bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.ListUtils;
import app.common.StringUtil;
import util.ViewUtil;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import skin.SkinManager;
import folder.DirectoryItemClickListener;
import folder.MusicItem;
import folder.DirectoryItem;
import folder.MusicDirectory;
import app.util.MusicSetUtil;

import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayStateView;

import java.util.List;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * The caller's list is stored as given and read directly by position.
     */
    private List<DirectoryItem> items;
    private Music currentMusic;

    private DirectoryItemClickListener listener;
    public MusicListAdapter(Context context,LayoutInflater inflater) {
        this.inflater = inflater;
        currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    /**
     * Directory rows ignore the payload and are rebound in full through the default three-argument
     * onBindViewHolder.
     */
    public void setCurrentMusic(Music music) {
        currentMusic = music;
        // 只更新当前播放状态
        notifyItemRangeChanged(0,getItemCount(),"updateState");
    }

    public void setItems(List<DirectoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    /**
     * Directories map to type 0 and songs to type 1; onCreateViewHolder and the payload check
     * depend on these exact values.
     */
    @Override
    public int getItemViewType(int position) {
        // 0: 集合项, 1: 音乐项
        return !items.get(position).isDirectory() ? 1 : 0;
    }

    public void setListener(DirectoryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DirectoryItem musicItem = items.get(position);
        if (musicItem.isDirectory()) {
            ((SetViewHolder) holder).bind((MusicDirectory) musicItem);
        } else {
            ((MusicViewHolder) holder).bind((MusicItem) musicItem);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The light path runs only for song rows that carry the payload. Any other case, including
        // an empty payload list, gets a full bind.
        if (holder.getItemViewType() == 1 && payloads.contains("updateState")) {
            ((MusicViewHolder) holder).updateState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SetViewHolder(inflater.inflate(R.layout.activity_directory_set_item, parent,false));
        }
        return new MusicViewHolder(inflater.inflate(R.layout.activity_directory_music_item, parent,false));
    }

    private class SetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MusicDirectory item;
        private ImageView albumView;
        private TextView titleView;
        private TextView artistView;

        public SetViewHolder(View itemView) {
            super(itemView);
            this.albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            SkinManager.getInstance().applySkin(itemView);
        }

        /**
         * The count line stays blank when the directory has no count, and an icon resource of 0 is
         * replaced by the default folder icon.
         */
        void bind(MusicDirectory item) {;
            this.item = item;
            titleView.setText(item.getName());
            artistView.setText(item.hasCount() ? MusicSetUtil.formatItemCount(item) : "");
            int folderType = item.getIconRes();
            if (folderType == 0) {
                folderType = IconResources.defaultFolderIcon();
            }
            MusicImageLoader.loadEmptyCover(albumView, folderType);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item, v);
            }
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MusicItem item;

        private ImageView coverView;
        private ImageView menuView;
        private TextView titleView;
        private TextView artistView;
        private PlayStateView stateView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.stateView = (PlayStateView) itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            // The row and its menu button share one onClick, so the listener tells them apart by
            // the view it receives.
            menuView.setOnClickListener(this);
            SkinManager.getInstance().applySkin(itemView);
        }

        void bind(MusicItem item) {
            this.item = item;
            titleView.setText(item.getName());
            // The second line shows the song's file size, formatted by the platform Formatter,
            // rather than an artist.
            artistView.setText(Formatter.formatFileSize(artistView.getContext(), item.getMusic().getSize()));
            updateState();
            MusicImageLoader.loadCoverFallback(coverView,item.getMusic(), 3);
        }

        void updateState() {
            // The indicator is visible only for the song that StringUtil.isEqual finds equal to
            // currentMusic.
            ViewUtil.setGone(stateView,
                                              !StringUtil.isEqual(currentMusic, item.getMusic()));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item, v);
            }
        }
    }
}
