/*
 * Shows a sort menu for artists, ticking the row that matches the stored artist sort style and
 * reverse flag, and saves the tapped choice back to MusicPreferences. onItemSelected turns the
 * row's title resource into a style string for applyArtistSort. applyArtistSort writes the
 * preferences and then asks AudioController to announce a playlist change.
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

public class ArtistSortPopup extends ListPopup<BaseActivity> {
    public ArtistSortPopup(BaseActivity activity) {
        super(activity, true);
    }

    /**
     * With a null style only the reverse flag is written, so the reverse-all row keeps whatever
     * style is stored. The notification comes last so listeners see both writes.
     */
    private void applyArtistSort(String style, boolean isReverse) {
        if (style != null) MusicPreferences.getInstance().setArtistSortStyle(style);
        MusicPreferences.getInstance().setArtistSortReverse(isReverse);
        AudioController.getInstance().notifyPlaylistChanged();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        String titleStyle = "artist";
        // Picking any style row clears the reverse flag, except the reversed-title row, which sets
        // it.
        switch (item.getTitleRes()) {
            case R.string.sort_album_number:
                applyArtistSort("album_count", false);
                return;
            case R.string.sort_reverse_all:
                boolean reverse = !MusicPreferences.getInstance().isArtistSortReverse();
                applyArtistSort(null, reverse);
                return;
            case R.string.sort_title:
                applyArtistSort(titleStyle, false);
                return;
            case R.string.sort_title_reverse:
                applyArtistSort(titleStyle, true);
                return;
            case R.string.sort_track_number:
                applyArtistSort("music_count", false);
                return;
            default:
                return;
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        String sortStyle = MusicPreferences.getInstance().getArtistSortStyle();
        boolean isReverse = MusicPreferences.getInstance().isArtistSortReverse();
        ArrayList<PopupItem> arrayList = new ArrayList();
        arrayList.add(PopupItem.headerItem(R.string.sort_by));
        // Style "artist" is split into two rows by the reverse flag. The count rows ignore the
        // flag, so "album_count" with reverse true still ticks the album-number row.
        arrayList.add(PopupItem.checkedItem(R.string.sort_title, "artist".equals(sortStyle) && (!isReverse)));
        arrayList.add(PopupItem.checkedItem(R.string.sort_title_reverse, "artist".equals(sortStyle) && isReverse));
        arrayList.add(PopupItem.checkedItem(R.string.sort_track_number, "music_count".equals(sortStyle)));
        arrayList.add(PopupItem.checkedItem(R.string.sort_album_number, "album_count".equals(sortStyle)));
        arrayList.add(PopupItem.withTitle(R.string.sort_reverse_all));
        return arrayList;
    }
}
