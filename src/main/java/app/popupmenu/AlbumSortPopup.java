/*
 * Shows a sort menu for albums in which the ticked row matches the stored album sort style and
 * reverse flag, and saves the user's choice back to MusicPreferences. createItems reads both
 * preferences to decide which row is ticked. onItemSelected turns the tapped row's title resource
 * into a style string and passes it to applyAlbumSort. applyAlbumSort saves it and then has
 * AudioController announce a playlist change so lists re-sort.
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

public class AlbumSortPopup extends ListPopup<BaseActivity> {
    public AlbumSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * A null style keeps the stored style and writes only the reverse flag. The change
     * notification is sent after both writes, so listeners read the new values.
     */
    private void applyAlbumSort(String style, boolean isReverse) {
        if (style != null) MusicPreferences.getInstance().setAlbumSortStyle(style);
        MusicPreferences.getInstance().setAlbumSortReverse(isReverse);
        AudioController.getInstance().notifyPlaylistChanged();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        String titleStyle = "album";
        switch (item.getTitleRes()) {
            case R.string.sort_add_time:
                applyAlbumSort("max(date)", false);
                return;
            case R.string.sort_artist:
                applyAlbumSort("artist", false);
                return;
            case R.string.sort_reverse_all:
                // Flips the current reverse flag and leaves the style alone. For example, style
                // "year" with reverse false becomes "year" reversed.
                boolean reverse = !MusicPreferences.getInstance().isAlbumSortReverse();
                applyAlbumSort(null, reverse);
                return;
            case R.string.sort_title:
                applyAlbumSort(titleStyle, false);
                return;
            case R.string.sort_title_reverse:
                applyAlbumSort(titleStyle, true);
                return;
            case R.string.sort_track_number:
                applyAlbumSort("music_count", false);
                return;
            case R.string.sort_year:
                applyAlbumSort("year", false);
                return;
            default:
                return;
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        String sortStyle = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean isReverse = MusicPreferences.getInstance().isAlbumSortReverse();
        ArrayList<PopupItem> arrayList = new ArrayList();
        arrayList.add(PopupItem.headerItem(R.string.sort_by));
        // Only the two title rows look at the reverse flag. With style "year" and reverse true,
        // only the year row is ticked and neither title row is.
        arrayList.add(PopupItem.checkedItem(R.string.sort_title, "album".equals(sortStyle) && (!isReverse)));
        arrayList.add(PopupItem.checkedItem(R.string.sort_title_reverse, "album".equals(sortStyle) && isReverse));
        arrayList.add(PopupItem.checkedItem(R.string.sort_year, "year".equals(sortStyle)));
        arrayList.add(PopupItem.checkedItem(R.string.sort_artist, "artist".equals(sortStyle)));
        arrayList.add(PopupItem.checkedItem(R.string.sort_track_number, "music_count".equals(sortStyle)));
        arrayList.add(PopupItem.checkedItem(R.string.sort_add_time, "max(date)".equals(sortStyle)));
        arrayList.add(PopupItem.withTitle(R.string.sort_reverse_all));
        return arrayList;
    }
}
