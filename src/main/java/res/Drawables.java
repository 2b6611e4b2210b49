package res;

import media.plus.music.musicplayer.R;

/**
 * Icons of popup.PopupItem: the check mark of checked items and the arrow of items that open a
 * further menu.
 */
public final class Drawables {
    public static final int checkedItemIcon = R.drawable.popup_item_check;
    public static final int tintedItemIcon = R.drawable.popup_item_more;

    private Drawables() {
    }
}
