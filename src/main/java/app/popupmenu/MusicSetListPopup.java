/*
 * Offers select, view-mode and sort actions for a list of music sets that share one set type.
 * createItems chooses which rows to show from setType. onItemSelected either opens the set editor
 * with the sets, or opens a second popup, chosen by setType, at the same anchor.
 */
package app.popupmenu;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import popup.ListPopup;
import popup.PopupItem;

public class MusicSetListPopup extends ListPopup<BaseActivity> {
    private List<MusicSet> musicSets;
    private int setType;

    /**
     * The fields are assigned before initView runs, because createItems reads setType.
     */
    public MusicSetListPopup(BaseActivity baseActivity, int id, List<MusicSet> list) {
        super(baseActivity, false);
        this.setType = id;
        this.musicSets = list;
        initView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        ListPopup<BaseActivity> popup = null;
        switch (item.getTitleRes()) {
            case R.string.select:
                ActivityMusicSetEdit.start(activity, setType, musicSets, null);
                return;
            case R.string.sort_by:
                // Only types -5, -4, -6 and -8 have a sort popup. Any other type closes the menu
                // without opening anything.
                if (setType == -5) {
                    popup = new AlbumSortPopup(activity);
                } else if (setType == -4){
                    popup = new ArtistSortPopup(activity);
                } else if (setType == -6){
                    popup = new PlaylistSortPopup(activity);
                } else if (setType == -8) {
                    popup = new GenreSortMenu(activity);
                } else {
                    return;
                }
                break;
            case R.string.view_as:
                popup =  new ViewModeMenu(activity, setType);
                break;
            default:
                return;
        }
        popup.show2(anchorView);
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.withTitle(R.string.select));
        // Types -5, -4 and -8 get select, view-mode and sort rows. Type -6 gets select and sort
        // but no view-mode row. Any other type gets only select.
        if (setType == -5 || setType == -4 || setType == -8)
            list.add(PopupItem.tintedItem(R.string.view_as));
        else if (setType != -6) return list;
        list.add(PopupItem.tintedItem(R.string.sort_by));
        return list;
    }
}
