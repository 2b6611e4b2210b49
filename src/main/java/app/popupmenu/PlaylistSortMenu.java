/*
 * Popup for ordering the playlist list, stored in MusicPreferences under "playlist_sort" (key) and
 * "playlist_sort_reverse" (flag). createItems reads both values to check the active item. A
 * selection writes them back and then notifies AudioController that the playlist changed. The last
 * item flips only the flag.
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

public class PlaylistSortMenu extends ListPopup<BaseActivity> {
    public PlaylistSortMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    /**
     * A null key keeps the stored key; the flag is always written before the notify call.
     */
    private void applySort(String sortKey, boolean reverse) {
        if (sortKey != null)
            MusicPreferences.getInstance().putString("playlist_sort", sortKey);
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        AudioController controller = AudioController.getInstance();
        controller.notifyPlaylistChanged();
    }

    @Override
    protected void onItemSelected(PopupItem popupItem) {
        String sortKey;
        dismiss();

        // Title choices call applySort with their own flag. Default, count and date fall through
        // to applySort(sortKey, false), which clears any reverse.
        int title = popupItem.getTitleRes();
        if (title == R.string.sort_default) {
            sortKey = "default";
        } else if (title == R.string.sort_title) {
            applySort("name", false);
            return;
        } else if (title == R.string.sort_title_reverse) {
            applySort("name", true);
            return;
        } else if (title == R.string.sort_track_number) {
            sortKey = "amount";
        } else if (title == R.string.sort_add_time) {
            sortKey = "date";
        } else if (title == R.string.sort_reverse_all) {
            // Flips the stored flag, taking false when it is absent, and keeps the current key.
            applySort(null, !MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false));
            return;
        } else {
            return;
        }

        applySort(sortKey, false);
    }

    @Override
    protected List<PopupItem> createItems() {
        // With nothing stored, "default" and false are assumed, so the default item is checked.
        String sort = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        ArrayList<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.headerItem(R.string.sort_by));
        popupItems.add(PopupItem.checkedItem(R.string.sort_default, "default".equals(sort)));
        // Only the title pair depends on the flag, so after a reverse toggle the default, date or
        // count item stays checked.
        popupItems.add(PopupItem.checkedItem(R.string.sort_title, "name".equals(sort) && !reverse));
        popupItems.add(PopupItem.checkedItem(R.string.sort_title_reverse, "name".equals(sort) && reverse));
        popupItems.add(PopupItem.checkedItem(R.string.sort_add_time, "date".equals(sort)));
        popupItems.add(PopupItem.checkedItem(R.string.sort_track_number, "amount".equals(sort)));
        popupItems.add(PopupItem.withTitle(R.string.sort_reverse_all));
        return popupItems;
    }
}
