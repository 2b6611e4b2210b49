/*
 * Gathers the R view ids of the popup list and its row views into int constants.
 */
package res;

import media.plus.music.musicplayer.R;

/**
 * View ids of the popup list layouts (popup.ListPopup).
 */
public final class Ids {
    public static final int popupList = R.id.popup_list;
    public static final int itemTitle = R.id.popup_item_title;
    public static final int itemCheckIcon = R.id.popup_item_check_icon;
    public static final int itemSelectIcon = R.id.popup_item_select_icon;
    public static final int itemLeftIcon = R.id.popup_item_left_icon;

    /**
     * Private, so this constants-only class cannot be instantiated.
     */
    private Ids() {
    }
}
