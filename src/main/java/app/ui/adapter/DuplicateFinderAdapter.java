/*
 * Shows groups of duplicate songs as an expandable sectioned list. Each DuplicateGroup is a
 * section: its header row sums up one song, and its child rows list the group's entries, but only
 * while the group is expanded. Selection state lives in the MusicSelector listener, not in the
 * adapter, so child rows read it when bound and write it when clicked. refreshAll sends an
 * "updateState" payload so child rows re-read their selection without a full rebind. A header
 * click toggles expansion and reports the exact rows inserted or removed.
 */
package app.ui.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.duplicate.DuplicateGroup;
import app.main.MusicSelector;
import app.musiclist.SectionedAdapter;
import app.music.image.MusicImageLoader;
import skin.SkinManager;
import app.common.DateFormatUtil;
import common.FileUtil;
import common.ListUtils;

import com.prisario.music.entity.Music;

import java.util.List;

import media.plus.music.musicplayer.R;

public class DuplicateFinderAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * This is where selection state is kept. The view holders query and update it but store no
     * selection flag of their own.
     */
    private final MusicSelector listener;
    private List<DuplicateGroup> items;

    public DuplicateFinderAdapter(LayoutInflater inflater, MusicSelector listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public int getSectionItemCount(int section) {
        DuplicateGroup item = items.get(section);
        // A collapsed group contributes no child rows, so only its header is laid out. Once
        // expanded, all getChildCount children appear right below the header.
        return !item.isExpanded() ? 0 : item.getChildCount();
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(items);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int section, int position, List<Object> payload) {
        DuplicateGroup item = items.get(section);
        ((DuplicateChildViewHolder) holder).bind(item.getChild(position), position);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section, List<Object> payload) {
        DuplicateGroup item = items.get(section);
        ((DuplicateGroupViewHolder) holder).bind(item);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return new DuplicateChildViewHolder(inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new DuplicateGroupViewHolder(inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The "updateState" payload only refreshes the selection indicator of child rows. Header
        // rows get nothing and keep their current content, and the early return skips the full
        // rebind done by the base class.
        if (payloads.contains("updateState")) {
            if (holder instanceof DuplicateChildViewHolder) {
                ((DuplicateChildViewHolder) holder).updateSelection();
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    public void refreshAll() {
        // The range covers every row, headers included, but headers ignore this payload in
        // onBindViewHolder above.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    /**
     * Replaces the whole group list and then calls the base adapter's refresh. The list is held by
     * reference, so later changes to it are seen on the next bind.
     */
    public void setItems(List<DuplicateGroup> items) {
        this.items = items;
        refresh();
    }

    private final class DuplicateChildViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final TextView numberView, titleView, artistView;
        private final ImageView menuView;
        private Music music;

        public DuplicateChildViewHolder(View view) {
            super(view);
            numberView = view.findViewById(R.id.music_item_number);
            menuView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            view.setOnClickListener(this);
        }

        void bind(Music item, int position) {
            music = item;
            // The title is the file path with its extension removed, not the song's tag title.
            titleView.setText(FileUtil.removeExtension(item.getPath()));
            artistView.setText(DateFormatUtil.getDisplayName(item.getArtist(), null));
            // Numbering starts at 1 within each group, so the child at position 0 shows "1".
            numberView.setText(String.valueOf(position + 1));
            updateSelection();
            SkinManager.getInstance().applySkin(itemView);
        }

        void updateSelection() {
            // Selection is shown through the selected state of menuView, taken from the listener
            // for the bound song.
            menuView.setSelected(listener.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // Asks the listener for the opposite of what the indicator shows now. The indicator
            // itself changes only when updateSelection runs again, for example through refreshAll.
            listener.setSelected(music, !menuView.isSelected());
        }
    }

    private final class DuplicateGroupViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final ImageView albumView;
        private final TextView titleView, artistView;
        private DuplicateGroup item;

        public DuplicateGroupViewHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            ImageView menuView = view.findViewById(R.id.music_item_menu);
            view.setOnClickListener(this);
        }

        /**
         * Scrolls only when the parent is a RecyclerView with a LinearLayoutManager, and only if
         * the target lies past the last fully visible row. Targets at or above that row are left
         * alone.
         */
        private void scrollIntoView(ViewParent parent, int position) {
            if (!(parent instanceof RecyclerView)) return;
            RecyclerView recyclerView = (RecyclerView) parent;
            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (position <= layoutManager.findLastCompletelyVisibleItemPosition()) return;
            layoutManager.scrollToPosition(position);
        }

        void bind(DuplicateGroup item) {
            this.item = item;
            Music music = item.getMusic();
            titleView.setText(music.getTitle());
            // The second line shows the file size formatted for the device locale, followed by a
            // space and the raw getDuration value.
            artistView.setText(Formatter.formatFileSize(artistView.getContext(), music.getSize()));
            artistView.append(" " + music.getDuration());
            MusicImageLoader.loadCoverFallback(albumView, music, 4);
            SkinManager.getInstance().applySkin(itemView);
        }

        @Override
        public void onClick(View v) {
            // Expansion is flipped first so that getSectionItemCount already reports the new child
            // count when the RecyclerView asks for positions again.
            boolean expanded = !item.isExpanded();
            item.setExpanded(expanded);
            int count = item.getChildCount();
            // For a group with no children only the flag changes. Nothing is inserted or removed,
            // so no notification is sent.
            if (count <= 0) return;
            // Must run before the notify calls, because this section's item count has just
            // changed.
            clearSectionCache();
            int position = getAdapterPosition();
            if (expanded) {
                // Children sit right after their header. For example, a header at adapter position
                // 4 with 3 children inserts positions 5 to 7 and then scrolls so that position 5
                // is visible.
                notifyItemRangeInserted(position + 1, count);
                scrollIntoView(itemView.getParent(), position + 1);
            } else {
                notifyItemRangeRemoved(position + 1, count);
            }
        }
    }
}
