/*
 * Shows two optional sections in one RecyclerView list: folders (MusicSet) first, then songs
 * (Music), each row with a menu icon. setData stores the MusicData and derives setCount and
 * musicCount, which getItemViewType, onBindViewHolder and getItemCount all read, so it must run
 * before the list is bound. When both sections are non-empty, each count includes one header row,
 * and row indexes are shifted to step over the headers. Tapping a row's menu icon runs a
 * PlaylistDatabase call on BackgroundTasks and then tells AudioController the playlist changed,
 * while covers come from the abstract loadMusicCover and loadSetCover.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.ListUtils;
import app.data.MusicData;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import skin.SkinManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.List;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

public abstract class AbstractMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * Read by onBindViewHolder; it stays null until setData runs.
     */
    protected MusicData<List<MusicSet>, List<Music>> dataSource;
    protected boolean hasSets;
    protected boolean hasMusic;
    /**
     * These count rows, not items: each is one larger than its list when both lists are non-empty,
     * to hold that section's header.
     */
    protected int setCount;
    protected int musicCount;

    public AbstractMusicAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.inflater = baseActivity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        return this.setCount + this.musicCount;
    }

    // 0: set header, 1: set, 2: music header, 3: music; headers only when both sections exist
    @Override
    public int getItemViewType(int i) {
        // Example with 2 sets and 3 songs: setCount is 3, so position 0 is type 0, 1 and 2 are
        // type 1, 3 is type 2 and 4 to 6 are type 3; with only one section non-empty, no header
        // type is returned.
        if (i < this.setCount) {
            return (i != 0 || !this.hasMusic || !this.hasSets) ? 1 : 0;
        }
        if (i != this.setCount || !this.hasMusic || !this.hasSets) {
            return 3;
        }
        return 2;
    }

    public void setData(MusicData<List<MusicSet>, List<Music>> data) {
        this.dataSource = data;
        int size = ListUtils.size(data.getSets());
        this.setCount = size;
        this.hasSets = size > 0;
        int size2 = ListUtils.size(data.getMusics());
        this.musicCount = size2;
        this.hasMusic = size2 > 0;
        // Header rows are added after hasSets and hasMusic are taken from the raw sizes, so the
        // flags still mean that a list is non-empty.
        if (this.hasSets && this.hasMusic) {
            this.setCount++;
        }
        if (this.hasSets && this.hasMusic) {
            this.musicCount++;
        }
        // A full refresh, because both sections and their headers may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int itemViewType = viewHolder.getItemViewType();
        // The decrement steps over the set header, so position 1 gives set 0; for songs, the
        // decrement plus setCount, which counts the set header, skip both headers, e.g. position 4
        // with setCount 3 gives song 3 - 3 = 0. Header types 0 and 2 are never bound.
        if (this.hasSets && this.hasMusic) {
            i--;
        }
        if (itemViewType == 1) {
            ((MusicSetItemHolder) viewHolder).bind(this.dataSource.getSets().get(i));
        } else if (itemViewType == 3) {
            ((MusicItemHolder) viewHolder).bind(this.dataSource.getMusics().get(i - this.setCount));
        }
    }

    /**
     * Hooks a subclass can override to supply its own holder; onCreateViewHolder calls them for
     * types 3 and 1.
     */
    protected MusicItemHolder createMusicHolder(View view) {
        return new MusicItemHolder(view);
    }

    protected MusicSetItemHolder createSetHolder(View view) {
        return new MusicSetItemHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder musicSetItemHolder;
        if (i == 0) {
            musicSetItemHolder = new MusicHeaderHolder(this.inflater.inflate(R.layout.activity_hidden_folders_set_header, viewGroup, false));
        } else if (i == 1) {
            musicSetItemHolder = createSetHolder(this.inflater.inflate(R.layout.activity_hidden_folders_item, viewGroup, false));
        } else if (i == 2) {
            musicSetItemHolder = new MusicHeaderHolder(this.inflater.inflate(R.layout.activity_hidden_folders_music_header, viewGroup, false));
        } else {
            musicSetItemHolder = createMusicHolder(this.inflater.inflate(R.layout.activity_hidden_folders_music_item, viewGroup, false));
        }
        // Each new row view, header or item, gets the current skin once when it is created, not on
        // every bind.
        SkinManager.getInstance().applySkin(musicSetItemHolder.itemView, this.activity);
        return musicSetItemHolder;
    }

    public class MusicHeaderHolder extends RecyclerView.ViewHolder {
        public MusicHeaderHolder(View view) {
            super(view);
        }
    }

    public class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Music music;
        ImageView albumView;
        ImageView menuView;
        TextView _title;
        TextView _artist; TextView _des;
        public MusicItemHolder(View view) {
            super(view);
            this.albumView = (ImageView) view.findViewById(R.id.music_item_album);
            this.menuView = (ImageView) view.findViewById(R.id.music_item_menu);
            this._title = (TextView) view.findViewById(R.id.music_item_title);
            this._artist = (TextView) view.findViewById(R.id.music_item_artist);
            this._des = view.findViewById(R.id.music_item_des);
            this.menuView.setOnClickListener(this);
        }
        /**
         * Runs on a BackgroundTasks thread; it passes false to hideMusic for this song, then
         * notifies AudioController.
         */
        private void onMenuAction(Music target) {
            PlaylistDatabase.getInstance().hideMusic(target, false);
            AudioController.getInstance().notifyPlaylistChanged();
        }

        public void bind(Music music) {
            this.music = music;
            this._title.setText(music.getTitle());
            this._artist.setText(music.getArtist());
            AbstractMusicAdapter.this.loadMusicCover(this.albumView, music);
        }

        @Override
        public void onClick(View view) {
            if (view == this.menuView) {
                // The song is copied to a local before queuing, so the background task acts on the
                // song shown at tap time even if the holder is rebound first.
                final Music target = this.music;
                BackgroundTasks.execute(() -> onMenuAction(target));
            }
        }
    }

    protected abstract void loadMusicCover(ImageView view, Music music);

    protected abstract void loadSetCover(ImageView view, MusicSet musicSet);

    public class MusicSetItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MusicSet set;
        ImageView albumView;
        ImageView menuView; TextView _title; TextView _artist;
        public MusicSetItemHolder(View view) {
            super(view);
            this.albumView = (ImageView) view.findViewById(R.id.music_item_album);
            this.menuView = (ImageView) view.findViewById(R.id.music_item_menu);
            this._title = (TextView) view.findViewById(R.id.music_item_title);
            this._artist = (TextView) view.findViewById(R.id.music_item_artist);
            this.menuView.setOnClickListener(this);
        }

        /**
         * Same pattern as the song row, using setFolderHidden for the folder.
         */
        private void onMenuAction(MusicSet target) {
            PlaylistDatabase.getInstance().setFolderHidden(target, false);
            AudioController.getInstance().notifyPlaylistChanged();
        }

        public void bind(MusicSet musicSet) {
            this.set = musicSet;
            // The title is the last path segment from File.getName and the second line the full
            // path, e.g. "/sdcard/Music/Live" shows "Live".
            this._title.setText(new File(this.set.getPath()).getName());
            this._artist.setText(this.set.getPath());
            AbstractMusicAdapter.this.loadSetCover(this.albumView, musicSet);
        }

        @Override
        public void onClick(View view) {
            if (view == this.menuView) {
                final MusicSet target = this.set;
                BackgroundTasks.execute(() -> onMenuAction(target));
            }
        }
    }
}
