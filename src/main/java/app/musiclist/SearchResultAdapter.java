/*
 * Shows grouped search results in a RecyclerView on top of SectionedAdapter's header-plus-items
 * layout. setSections stores the groups and filter applies a keyword to each, keeping only groups
 * with matches in visibleSections, which every count and bind reads. A group's rows appear only
 * when its expanded flag is set; the header's SelectBox toggles that flag and notifySectionChanged
 * animates the inserted or removed rows. Item rows show a highlighted title and description, a
 * cover and a play indicator for the current song, and report clicks to the ItemClickListener.
 */
package app.musiclist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SelectBox;

import skin.OnTextColorListener;
import skin.SkinConfig;
import skin.SkinManager;

import app.music.image.IconResources;
import app.music.image.MusicImageLoader;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.ColorFilterUtil;
import common.ListUtils;

public class SearchResultAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
    private ItemClickListener clickListener;
    /**
     * Groups with at least one match after the last filter; every section index in this adapter
     * refers to this list, not to sections.
     */
    private final List<ResultGroup> visibleSections;
    private List<ResultGroup> sections;
    private LayoutInflater inflater;
    private String keyword;
    /**
     * The theme color is read once when the adapter is built, so a later skin change does not
     * alter the highlight.
     */
    private final int highlightStyle = SkinManager.getInstance().getCurrentSkin().getThemeColor();

    public SearchResultAdapter(Activity activity) {
        this.inflater = activity.getLayoutInflater();
        this.visibleSections = new ArrayList<>();
    }

    private void notifySectionChanged(int sectionIndex, boolean isExpand) {
        // The position cache is cleared first because expanding or collapsing shifts every later
        // position.
        clearSectionCache();
        int itemCount = visibleSections.get(sectionIndex).size();
        if (itemCount > 0) {
            // The +1 skips the section's own header. Example: section 0 expanded with 3 rows and
            // section 1 with 5 matches being expanded gives offset 3 + 1 = 4, so rows 5 to 9 are
            // inserted.
            int startPosition = getPositionOffset(sectionIndex) + 1;
            if (isExpand) {
                notifyItemRangeInserted(startPosition, itemCount);
            } else {
                notifyItemRangeRemoved(startPosition, itemCount);
            }
        }
    }

    @Override
    public int getSectionItemCount(int sectionIndex) {
        // A collapsed group contributes only its header row.
        return visibleSections.get(sectionIndex).isExpanded() ? visibleSections.get(sectionIndex).size() : 0;
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(visibleSections);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int sectionIndex, int positionInSection, List<Object> payloads) {
        MusicViewHolder musicHolder = (MusicViewHolder) holder;
        ResultGroup section = visibleSections.get(sectionIndex);
        // A non-empty payload only refreshes the play indicator, leaving text and cover as they
        // were bound.
        if (ListUtils.size(payloads) > 0) {
            musicHolder.updateState();
        } else {
            musicHolder.bindMusic(section, section.getItem(positionInSection), sectionIndex, positionInSection);
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int sectionIndex, List<Object> payloads) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // Headers ignore payload updates and rebind only on a full bind.
        if (ListUtils.size(payloads) <= 0) {
            headerHolder.bindSection(visibleSections.get(sectionIndex), sectionIndex);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return new MusicViewHolder(this.inflater.inflate(R.layout.fragment_music_list_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new HeaderViewHolder(this.inflater.inflate(R.layout.fragment_search_header_item, parent, false));
    }

    public List<ResultGroup> getSections() {
        return sections;
    }

    public void setSections(List<ResultGroup> sections) {
        this.sections = sections;
        // Reapplies the current keyword; before any filter call it is null, which
        // TextUtils.isEmpty treats as empty, so all items show.
        filter(this.keyword);
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void filter(String keyword) {
        this.keyword = keyword;
        this.visibleSections.clear();
        if (this.sections != null) {
            for (ResultGroup section : this.sections) {
                // Groups are filtered in place, so getSections returns the same objects with their
                // filtered lists updated.
                section.filter(this.keyword);
                if (section.size() > 0) {
                    this.visibleSections.add(section);
                }
            }
        }
        // refresh clears the position cache and redraws the whole list.
        refresh();
    }

    public interface ItemClickListener {
        void onItemClick(View view, SearchableItem item);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements SelectBox.OnSelectChangedListener {
        private ResultGroup section;
        private int sectionIndex;
        private SelectBox selectBox;
        private TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            this.selectBox = view.findViewById(R.id.music_item_expanded);
            this.title = view.findViewById(R.id.music_item_title);
            this.selectBox.setOnSelectChangedListener(this);
            SkinManager.getInstance().applySkin(view);
        }

        public void bindSection(ResultGroup section, int sectionIndex) {
            this.section = section;
            this.sectionIndex = sectionIndex;
            boolean hasItems = section.size() > 0;
            // Checked only when the group has rows and is expanded.
            this.selectBox.setSelected(hasItems && section.isExpanded());
            // setText(int) takes the group type as a string resource id.
            this.title.setText(section.getType());
            this.selectBox.setEnabled(hasItems);
        }

        @Override
        public void onSelectChanged(SelectBox view, boolean isUserAction, boolean isSelected) {
            // Only user toggles change expansion; a change reported with isUserAction false leaves
            // the rows as they are.
            if (isUserAction) {
                this.section.setExpanded(isSelected);
                notifySectionChanged(this.sectionIndex, this.section.isExpanded());
            }
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnTextColorListener {
        private SearchableItem item;
        private ImageView cover;
        private TextView title;
        private TextView artist;
        private ImageView menu;
        private PlayStateView playState;

        public MusicViewHolder(View view) {
            super(view);
            this.cover = view.findViewById(R.id.music_item_album);
            this.title = view.findViewById(R.id.music_item_title);
            this.artist = view.findViewById(R.id.music_item_artist);
            this.menu = view.findViewById(R.id.music_item_menu);
            this.playState = view.findViewById(R.id.music_item_state);
            this.playState.setVisibility(8);
            view.setOnClickListener(this);
            this.menu.setOnClickListener(this);
            // Passing this holder as listener lets apply below color the title and artist views.
            SkinManager.getInstance().applySkin(view, this);
        }

        public void bindMusic(ResultGroup section, SearchableItem item, int sectionIndex, int positionInSection) {
            this.item = item;
            // Title and description highlight where the current keyword occurs, in the theme color
            // captured at construction.
            this.title.setText(AppUtils.highlightMatch(item.getTitle(), keyword, highlightStyle));
            this.artist.setText(AppUtils.highlightMatch(item.getDescription(), keyword, highlightStyle));
            // isPlayable picks the cast: playable items must be MusicItem and all others
            // MusicSetItem, or a ClassCastException follows.
            if (this.item.isPlayable()) {
                Music music = ((MusicItem) this.item).getMusic();
                // Songs use the category icon for -1 as fallback, while sets use the icon for
                // their own id.
                MusicImageLoader.loadMusicCover(cover, music, IconResources.categoryIcon(-1, false));
            } else {
                MusicSet set = ((MusicSetItem) this.item).getMusicSet();
                MusicImageLoader.loadSetCover(this.cover, set, IconResources.categoryIcon(set.getId(), false));
            }

            updateState();
        }

        public void updateState() {
            // Only a song equal to AudioController's current music gets the indicator and selected
            // text; every other row takes the reset path below.
            if (this.item.isPlayable() && ((MusicItem) this.item).getMusic().equals(AudioController.getInstance().getCurrentMusic())) {
                this.playState.setVisibility(0);
                this.title.setSelected(true);
                this.artist.setSelected(true);
                return;
            }
            // The reset matters because recycled holders may still carry a previous row's state.
            this.title.setSelected(false);
            this.artist.setSelected(false);
            this.playState.setVisibility(8);
        }

        public void onClick(View view) {
            if (clickListener != null) {
                // Row and menu clicks reach the same listener; the view argument tells them apart.
                clickListener.onItemClick(view, this.item);
            }
        }

        @Override
        public boolean apply(SkinConfig config, Object key, View view) {
            int color;
            TextView textView;

            // Title takes the primary text color and artist the secondary one, each built into a
            // color list together with the theme color to pair with the selected state set in
            // updateState.
            if (view.getId() == R.id.music_item_title) {
                color = config.getTextColor();
                textView = (TextView) view;
            } else if (view.getId() == R.id.music_item_artist) {
                color = config.getSecondaryTextColor();
                textView = (TextView) view;
            } else {
                // Returning false leaves other views unhandled by this listener.
                return false;
            }

            textView.setTextColor(ColorFilterUtil.createSelectedColorList(color, config.getThemeColor()));
            return true;
        }
    }
}
