/*
 * Sort menu for playlists that stores its choice in the folder sort style and reverse preferences.
 * createItems ticks the row matching the stored style ("name", "amount" or "date") and the reverse
 * flag. onItemSelected maps the tapped row to a style for applyPlaylistSort, which writes the
 * preferences and then has AudioController announce a playlist change.
 */
package app.popupmenu;

import com.prisario.music.activity.base.BaseActivity;

import app.util.MusicPreferences;
import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import popup.ListPopup;
import popup.PopupItem;

public class PlaylistSortPopup extends ListPopup<BaseActivity> {

    public PlaylistSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null style leaves the stored style as it is and writes only the reverse flag.
     */
    private void applyPlaylistSort(String style, boolean isReverse) {
        if (style != null) MusicPreferences.getInstance().setFolderSortStyle(style);
        MusicPreferences.getInstance().setFolderSortReverse(isReverse);
        AudioController.getInstance().notifyPlaylistChanged();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        String titleStyle = "name";
        switch (item.getTitleRes()) {
            case R.string.sort_add_time:
                applyPlaylistSort("date", false);
                return;
            case R.string.sort_reverse_all:
                // Flips the stored reverse flag. For example, "amount" with reverse false becomes
                // "amount" reversed, yet createItems still ticks only the amount row.
                boolean reverse = !MusicPreferences.getInstance().isFolderSortReverse();
                applyPlaylistSort(null, reverse);
                return;
            case R.string.sort_title:
                applyPlaylistSort(titleStyle, false);
                return;
            case R.string.sort_title_reverse:
                applyPlaylistSort(titleStyle, true);
                return;
            case R.string.sort_track_number:
                applyPlaylistSort("amount", false);
                return;
            default:
                return;
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        String sortStyle = MusicPreferences.getInstance().getFolderSortStyle();
        boolean isReverse = MusicPreferences.getInstance().isFolderSortReverse();
        ArrayList<PopupItem> arrayList = new ArrayList();
        arrayList.add(PopupItem.headerItem(R.string.sort_by));
        // The title rows split on the reverse flag; the amount and date rows ignore it.
        arrayList.add(PopupItem.checkedItem(R.string.sort_title, "name".equals(sortStyle) && (!isReverse)));
        arrayList.add(PopupItem.checkedItem(R.string.sort_title_reverse, "name".equals(sortStyle) && isReverse));
        arrayList.add(PopupItem.checkedItem(R.string.sort_track_number, "amount".equals(sortStyle)));
        arrayList.add(PopupItem.checkedItem(R.string.sort_add_time, "date".equals(sortStyle)));
        arrayList.add(PopupItem.withTitle(R.string.sort_reverse_all));
        return arrayList;
    }
}
