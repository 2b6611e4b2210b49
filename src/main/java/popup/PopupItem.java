/*
 * Describes one popup menu row: a title given by a string resource or an override string, plus
 * flags for checked, header and tintable and two icon resources, where 0 means none. Static
 * factories set the common combinations, and ListPopup reads the flags to choose icons, text style
 * and whether taps are handled.
 */
package popup;

import android.content.Context;

import res.Drawables;

public class PopupItem {

    private int altIconRes;
    private boolean checked;
    private boolean header;
    private int iconRes;
    private boolean tintable;
    private int titleRes;
    private String title;

    public static PopupItem withTitle(int titleRes) {
        PopupItem item = new PopupItem();
        item.titleRes = titleRes;
        return item;
    }

    public static PopupItem checkedItem(int titleRes, boolean checked) {
        PopupItem item = new PopupItem();
        item.titleRes = titleRes;
        item.checked = checked;
        // The alternate icon is what bindSelectedIcon shows, its selected state following checked.
        item.altIconRes = Drawables.checkedItemIcon;
        return item;
    }

    public static PopupItem tintedItem(int titleRes) {
        PopupItem item = new PopupItem();
        item.titleRes = titleRes;
        item.tintable = true;
        // Tintable items also get an alternate icon, but ListPopup hides it and shows the tinted
        // left icon instead.
        item.altIconRes = Drawables.tintedItemIcon;
        return item;
    }

    public static PopupItem headerItem(int titleRes) {
        PopupItem item = new PopupItem();
        item.titleRes = titleRes;
        // Header rows are drawn smaller and dimmer, and they ignore taps and long presses.
        item.header = true;
        return item;
    }

    // getter
    public int getIconRes() {
        return iconRes;
    }

    public int getAltIconRes() {
        return altIconRes;
    }

    public String getTitle(Context context) {
        // An override string set through setTitle takes precedence over the resource.
        if (title != null) {
            return title;
        }
        return context.getString(titleRes);
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean hasIcon() {
        return iconRes != 0;
    }

    public boolean hasAltIcon() {
        return altIconRes != 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isTintable() {
        return tintable;
    }

    public boolean isHeader() {
        return header;
    }

    // setter
    public PopupItem setTitle(String title) {
        // Returns this so the call can chain onto a factory; passing null goes back to the
        // resource title.
        this.title = title;
        return this;
    }
}
