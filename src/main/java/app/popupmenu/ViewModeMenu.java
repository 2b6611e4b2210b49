/*
 * Popup for switching one music set between list view (0) and grid view (1). createItems checks
 * the mode stored for setId. A selection stores the new mode and then dispatches a ViewModeEvent
 * through AudioController.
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

public class ViewModeMenu extends ListPopup<BaseActivity> {

    /**
     * Keys both the stored view mode and the event that is sent.
     */
    private int setId;

    public ViewModeMenu(BaseActivity baseActivity, int setId) {
        super(baseActivity, false);
        this.setId = setId;
        initView();
    }

    @Override
    protected void onItemSelected(PopupItem popupItem) {
        int mode;
        dismiss();
        // Only the list and grid items set a mode; any other item, such as the header, returns
        // without writing or dispatching.
        switch (popupItem.getTitleRes()) {
            case R.string.view_as_list:
                mode = 0;
                break;
            case R.string.view_as_grid:
                mode = 1;
                break;
            default:
                return;
        }
        // The mode is stored before the event is dispatched, so receivers that read the preference
        // see the new value.
        MusicPreferences.getInstance().setViewAs(setId, mode);
        AudioController.getInstance().dispatchEvent(new ViewModeEvent(setId, mode));
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> popupItems = new ArrayList<>();
        // A stored value other than 0 or 1 leaves both items unchecked.
        int mode = MusicPreferences.getInstance().getViewAs(setId);
        popupItems.add(PopupItem.headerItem(R.string.view_as));
        popupItems.add(PopupItem.checkedItem(R.string.view_as_list, mode == 0));
        popupItems.add(PopupItem.checkedItem(R.string.view_as_grid, mode == 1));
        return popupItems;
    }

    /**
     * Carries only the set id to event receivers; they read the mode from MusicPreferences.
     */
    public static class ViewModeEvent {
        private int setId;

        // Only the set id is kept; the mode is read back from the preferences
        public ViewModeEvent(int setId, int mode) {
            this.setId = setId;
        }

        public int getSetId() {
            return this.setId;
        }
    }
}
