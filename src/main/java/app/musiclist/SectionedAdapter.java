/*
 * RecyclerView adapter that lays out sections as a header row followed by that section's item
 * rows, leaving counts, holders and binding to subclasses. resolveSection maps positions to
 * section and index pairs, with -1 as the header index, and view type 1 marks headers while 2
 * marks items. Resolved pairs and the total count are cached in sectionCache, so any change to
 * section or item counts must be followed by clearSectionCache or refresh before RecyclerView asks
 * again.
 */
package app.musiclist;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Keyed by adapter position; key -10 holds the total count, which no position can equal.
     */
    private final SparseArray<int[]> sectionCache = new SparseArray<>();

    protected void clearSectionCache() {
        sectionCache.clear();
    }

    public abstract void bindHeader(VH holder, int sectionIndex, List<Object> payloads);

    public abstract void bindItem(VH holder, int sectionIndex, int positionInSection, List<Object> payloads);

    public abstract VH createHeaderHolder(ViewGroup parent);

    public abstract VH createItemHolder(ViewGroup parent);

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int sectionIndex);

    // Returns {section, index in section}; an index of -1 marks the section header.
    protected int[] resolveSection(int position) {
        int[] resolved = sectionCache.get(position);
        if (resolved == null) {
            resolved = new int[2];
            int sections = getSectionCount();
            int offset = 0;
            // offset tracks each section's header position. Example with item counts 2, 0, 3:
            // headers sit at 0, 3 and 4, so position 4 resolves to {2, -1} and position 6 to {2,
            // 1}.
            for (int i = 0; i < sections; i++) {
                if (position == offset) {
                    resolved[0] = i;
                    resolved[1] = -1;
                    break;
                }
                int itemCount = getSectionItemCount(i);
                if ((position - offset) - 1 < itemCount) {
                    resolved[0] = i;
                    resolved[1] = (position - offset) - 1;
                    break;
                }
                offset = (offset + itemCount) + 1;
            }
            // A position past the last row leaves {0, 0}, which is cached like any other result.
            sectionCache.put(position, resolved);
        }
        return resolved;
    }

    protected int getPositionOffset(int sectionIndex) {
        int position = 0;
        int sections = getSectionCount();
        // Adds a header plus the item count of each section before sectionIndex; with counts 2, 0,
        // 3, section 2 starts at 3 + 1 = 4.
        for (int i = 0; i < sections; i++) {
            if (i < sectionIndex) {
                position += getSectionItemCount(i) + 1;
            }
        }
        return position;
    }

    public int getItemCount() {
        // Key -10 caches the total count of headers and items.
        int[] itemCount = sectionCache.get(-10);
        if (itemCount != null) {
            return itemCount[0];
        }

        int sectionCount = getSectionCount();
        int totalItems = 0;
        for (int i = 0; i < sectionCount; i++) {
            totalItems += getSectionItemCount(i);
        }
        itemCount = new int[2];
        // One header per section plus all item rows; with counts 2, 0, 3 that gives 5 + 3 = 8.
        itemCount[0] = totalItems + sectionCount;
        sectionCache.put(-10, itemCount);
        return itemCount[0];
    }

    public int getItemViewType(int position) {
        // Type 1 is a header and 2 an item; onCreateViewHolder builds a header holder only for 1.
        return resolveSection(position)[1] == -1 ? 1 : 2;
    }

    public void refresh() {
        clearSectionCache();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        int[] resolved = resolveSection(position);
        // Dispatches on the holder's own view type, while the resolved pair supplies the indexes.
        if (vh.getItemViewType() == 1) {
            // The two-argument bind passes null payloads, so bindHeader and bindItem must accept
            // null.
            bindHeader(vh, resolved[0], null);
        } else {
            bindItem(vh, resolved[0], resolved[1], null);
        }
    }

    @Override
    public void onBindViewHolder(VH vh, int position, List<Object> payloads) {
        int[] resolved = resolveSection(position);
        if (vh.getItemViewType() == 1) {
            bindHeader(vh, resolved[0], payloads);
        } else {
            bindItem(vh, resolved[0], resolved[1], payloads);
        }
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? createHeaderHolder(parent) : createItemHolder(parent);
    }
}
