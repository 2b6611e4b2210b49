/*
 * Popup for choosing how genres are sorted, stored in MusicPreferences under "genre_sort" (key)
 * and "genre_sort_reverse" (flag). createItems reads both values to decide which choice is
 * checked. A selection writes them back and then calls AudioController.notifyPlaylistChanged. The
 * last item flips the reverse flag without touching the key.
 */
package app.popupmenu;

import com.prisario.music.activity.base.BaseActivity;

import popup.ListPopup;
import popup.PopupItem;

import music.controller.AudioController;

import app.util.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class GenreSortMenu extends ListPopup<BaseActivity> {
    public GenreSortMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    /**
     * A null sort leaves the stored key as it is and writes only the reverse flag. The notify call
     * runs after both writes.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null)
            MusicPreferences.getInstance().putString("genre_sort", sort);
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        AudioController.getInstance().notifyPlaylistChanged();
    }

    @Override
    protected void onItemSelected(PopupItem popupItem) {
        dismiss();

        int title = popupItem.getTitleRes();
        // Title and reversed title share the "genres" key and differ only in the flag; choosing
        // the track count clears any reverse.
        if (title == R.string.sort_title) {
            applySort("genres", false);
        } else if (title == R.string.sort_title_reverse) {
            applySort("genres", true);
        } else if (title == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (title == R.string.sort_reverse_all) {
            // Flips the stored flag, which defaults to false when it is absent.
            applySort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        String sort = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.headerItem(R.string.sort_by));
        // With no stored key, "genres" is assumed, so plain title is checked. The count item
        // ignores the flag, so it stays checked after a reverse toggle.
        popupItems.add(PopupItem.checkedItem(R.string.sort_title, "genres".equals(sort) && !reverse));
        popupItems.add(PopupItem.checkedItem(R.string.sort_title_reverse, "genres".equals(sort) && reverse));
        popupItems.add(PopupItem.checkedItem(R.string.sort_track_number, "music_count".equals(sort)));
        popupItems.add(PopupItem.withTitle(R.string.sort_reverse_all));
        return popupItems;
    }
}
