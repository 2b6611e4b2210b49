/*
 * Shows a searchable list of items the user can tick, holding either folders or songs depending on
 * mode (0 folders, 1 songs). Each loaded item is wrapped as a SearchableItem in allItems;
 * filteredItems is the visible subset for the keyword, and selectedItems collects the ticked
 * items. Callers switch modes with reset, then load data with setMusicList or setMusicSetList,
 * each of which does nothing unless the mode matches. Rows get covers from the subclass's
 * loadMusicCover or loadSetCover, and tapping anywhere on a row toggles its tick.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.musiclist.MusicItem;
import app.musiclist.MusicSetItem;
import app.musiclist.SearchableItem;
import skin.SkinManager;
import app.util.AppUtils;
import app.util.MusicSetUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public abstract class SelectableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * Adapter positions index filteredItems, which filter rebuilds from allItems.
     */
    private final List<SearchableItem> allItems;
    private final List<SearchableItem> filteredItems;
    /**
     * Ticks are kept here, not in the rows, and survive filtering because filter only touches
     * filteredItems.
     */
    private final List<SearchableItem> selectedItems;
    /**
     * Read from the skin once in the constructor and used to highlight search matches in song
     * rows.
     */
    private int accentColor;
    // 0: folders, 1: songs
    private int mode;
    private String searchKeyword;

    public SelectableItemAdapter(BaseActivity baseActivity) {
        this.mode = 0;
        this.activity = baseActivity;
        this.inflater = baseActivity.getLayoutInflater();
        this.allItems = new ArrayList();
        this.selectedItems = new ArrayList();
        this.filteredItems = new ArrayList();
        this.accentColor = SkinManager.getInstance().getCurrentSkin().getThemeColor();
    }

    /**
     * Fills filteredItems without notifying, so each caller follows with notifyDataSetChanged; an
     * empty or null keyword shows everything, otherwise SearchableItem.matches decides each item
     * and allItems order is kept.
     */
    public void filter(String keyword) {
        this.filteredItems.clear();
        if (TextUtils.isEmpty(keyword)) {
            this.filteredItems.addAll(this.allItems);
            return;
        }
        for (SearchableItem searchableItem : this.allItems) {
            if (searchableItem.matches(keyword)) {
                this.filteredItems.add(searchableItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type equal to the mode, which onCreateViewHolder passes on to
        // createHolder.
        return this.mode;
    }

    protected abstract void loadMusicCover(ImageView imageView, Music music);

    protected abstract void loadSetCover(ImageView imageView, MusicSet musicSet);

    /**
     * Hook for subclasses to return a different holder; viewType is the current mode.
     */
    protected SelectableItemHolder createHolder(View view, int viewType) {
        return new SelectableItemHolder(view);
    }

    /**
     * Returns the live list, so callers see later ticks and any change they make reaches the
     * adapter.
     */
    public List<SearchableItem> getSelectedItems() {
        return this.selectedItems;
    }

    public int getMode() {
        return this.mode;
    }

    public void setSearchKeyword(String keyword) {
        // Only song mode is searchable; in folder mode the keyword is neither stored nor applied.
        if (this.mode == 1) {
            this.searchKeyword = keyword;
            filter(keyword);
            notifyDataSetChanged();
        }
    }

    public void setMusicList(List<Music> list) {
        if (this.mode == 1) {
            // E.g. with keyword "ab" and three songs of which one matches, allItems ends with 3
            // wrappers and filteredItems, and so getItemCount, with 1.
            this.allItems.clear();
            this.filteredItems.clear();
            if (list != null) {
                for (Music musicItem : list) {
                    allItems.add(new MusicItem(musicItem));
                }
            }
            // The stored keyword is reapplied so a reload keeps the current search.
            filter(this.searchKeyword);
            notifyDataSetChanged();
        }
    }

    public void setMusicSetList(List<MusicSet> list) {
        if (this.mode == 0) {
            this.allItems.clear();
            this.filteredItems.clear();
            if (list != null) {
                for (MusicSet musicSetItem : list) {
                    allItems.add(new MusicSetItem(musicSetItem));
                }
            }
            // Folder lists are filtered only by the keyword given to reset, since setSearchKeyword
            // never stores one in this mode.
            filter(this.searchKeyword);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((SelectableItemHolder) viewHolder).bind(this.filteredItems.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        SelectableItemHolder createHolder = createHolder(inflater.inflate(R.layout.activity_hidden_folders_add_item, viewGroup, false), i);
        SkinManager.getInstance().applySkin(createHolder.itemView, this.activity);
        return createHolder;
    }

    /**
     * Switches mode and keyword and empties both item lists so no item of the other kind stays
     * visible; selectedItems is left as it is.
     */
    public void reset(int mode, String keyword) {
        this.mode = mode;
        this.searchKeyword = keyword;
        this.allItems.clear();
        this.filteredItems.clear();
        notifyDataSetChanged();
    }

    public class SelectableItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SearchableItem item;
        ImageView albumView;
        ImageView selectView;
        TextView _title;
        TextView _artist;
        TextView _des;

        public SelectableItemHolder(View view) {
            super(view);
            this.albumView = (ImageView) view.findViewById(R.id.music_item_album);
            this.selectView = (ImageView) view.findViewById(R.id.music_item_select);
            this._title = (TextView) view.findViewById(R.id.music_item_title);
            this._artist = (TextView) view.findViewById(R.id.music_item_artist);
            this._des = (TextView) view.findViewById(R.id.music_item_des);
            view.setOnClickListener(this);
        }

        public void bind(SearchableItem searchableItem) {
            TextView textView;
            int i;
            this.item = searchableItem;
            // Folder rows show the folder name, full path and a track count; song rows highlight
            // the keyword in title and artist and hide the description line, with 0 and 8 being
            // View.VISIBLE and View.GONE.
            if (searchableItem instanceof MusicSetItem) {
                MusicSet musicSet = ((MusicSetItem) searchableItem).getMusicSet();
                SelectableItemAdapter.this.loadSetCover(this.albumView, musicSet);
                this._title.setText(new File(musicSet.getPath()).getName());
                this._artist.setText(musicSet.getPath());
                this._des.setText(MusicSetUtil.describeTrackCount(musicSet.getMusicCount()));
                textView = this._des;
                i = 0;
            } else {
                Music music = ((MusicItem) searchableItem).getMusic();
                SelectableItemAdapter.this.loadMusicCover(this.albumView, music);
                this._title.setText(AppUtils.highlightMatch(music.getTitle(), SelectableItemAdapter.this.searchKeyword, SelectableItemAdapter.this.accentColor));
                this._artist.setText(AppUtils.highlightMatch(music.getArtist(), SelectableItemAdapter.this.searchKeyword, SelectableItemAdapter.this.accentColor));
                textView = this._des;
                i = 8;
            }
            textView.setVisibility(i);

            // Holders are recycled, so each bind restores the tick from selectedItems instead of
            // keeping it in the view.
            this.selectView.setSelected(SelectableItemAdapter.this.selectedItems.contains(searchableItem));
        }

        @Override
        public void onClick(View view) {
            // Flips the view first, then mirrors its new state into selectedItems.
            this.selectView.setSelected(!this.selectView.isSelected());
            if (this.selectView.isSelected()) {
                SelectableItemAdapter.this.selectedItems.add(this.item);
            } else {
                SelectableItemAdapter.this.selectedItems.remove(this.item);
            }
        }
    }
}
