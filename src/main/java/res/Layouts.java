package res;

import media.plus.music.musicplayer.R;

/**
 * Layouts of popup.ListPopup: the list and one row.
 */
public final class Layouts {
    public static final int popupList = R.layout.popup_list;
    public static final int popupListItem = R.layout.popup_list_item;

    private Layouts() {
    }
}
