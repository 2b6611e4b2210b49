/*
 * One section of search results: a full item list, a filtered view of it, and an expanded flag the
 * adapter reads to show or hide rows. setMusics or setMusicSets replaces the items, filter
 * rebuilds the filtered list, and getItem, size and getFilteredItems all read the filtered list.
 * The adapter's header passes the type to TextView.setText, so it serves as a string resource id.
 */
package app.musiclist;

import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

public class ResultGroup {
    private final int type;
    private final List<SearchableItem> items;
    private final List<SearchableItem> filteredItems;
    private boolean expanded;

    public ResultGroup(int type) {
        this.type = type;
        this.items = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
    }

    public void filter(String keyword) {
        // Rebuilt from the full list each time, so successive calls do not narrow an earlier
        // result.
        filteredItems.clear();
        // A null or empty keyword keeps every item.
        if (TextUtils.isEmpty(keyword)) {
            filteredItems.addAll(items);
        } else {
            for (SearchableItem item : items) {
                // The keyword is passed as given; items compare it against their lowercase text.
                if (item.matches(keyword)) {
                    filteredItems.add(item);
                }
            }
        }
    }

    public SearchableItem getItem(int index) {
        // The index counts filtered items only; out of range throws IndexOutOfBoundsException.
        return filteredItems.get(index);
    }

    public int size() {
        return filteredItems.size();
    }

    public List<SearchableItem> getFilteredItems() {
        return filteredItems;
    }

    public List<SearchableItem> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setMusics(List<Music> list) {
        items.clear();
        // The filtered list is emptied too, so size() is 0 until filter runs again.
        filteredItems.clear();
        // A null list leaves the group empty.
        if (list != null) {
            for (Music music : list) items.add(new MusicItem(music));
        }
    }

    public void setMusicSets(List<MusicSet> list) {
        items.clear();
        filteredItems.clear();
        if (list != null) {
            for (MusicSet set : list) items.add(new MusicSetItem(set));
        }
    }
}
