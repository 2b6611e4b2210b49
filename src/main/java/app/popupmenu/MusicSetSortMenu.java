/*
 * Per-set sort popup: the style and reverse flag for each MusicSet id are kept in
 * MusicPreferences. A selection stores them and then passes work to BackgroundTasks.execute. For
 * the random key "sort", that work calls PlaylistDatabase.reverseSort and shows a list-empty toast
 * when it returns false. For other keys, it reloads the set's music list and writes its order back
 * under the set id. Ids ≤ 0 skip the database and notify at once. Every path that completes calls
 * AudioController.notifyPlaylistChanged, except the empty-list toast path.
 */
package app.popupmenu;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import popup.ListPopup;
import popup.PopupItem;

import music.controller.AudioController;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.util.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import common.AppContext;
import util.ToastUtil;

public class MusicSetSortMenu extends ListPopup<BaseActivity> {
    private final MusicSet musicSet;
    /**
     * When true, showAtLocation anchors the popup below the view with showAsDropDown instead of
     * the base placement.
     */
    private final boolean asDropDown;
    /**
     * Controls whether createItems adds the "sort by" header row.
     */
    private final boolean showHeader;

    public MusicSetSortMenu(BaseActivity baseActivity, MusicSet musicSet) {
        this(baseActivity, musicSet, true);
    }

    public MusicSetSortMenu(BaseActivity baseActivity, MusicSet musicSet, boolean showHeader) {
        this(baseActivity, musicSet, showHeader, false);
    }

    /**
     * initView runs only after all three fields are set; createItems reads musicSet and
     * showHeader.
     */
    public MusicSetSortMenu(BaseActivity baseActivity, MusicSet musicSet, boolean showHeader, boolean asDropDown) {
        super(baseActivity, false);
        this.musicSet = musicSet;
        this.showHeader = showHeader;
        this.asDropDown = asDropDown;
        initView();
    }

    /**
     * Runs as the background task for the random style. When reverseSort returns false, the user
     * sees a toast and no change is notified.
     */
    private static void sortIfNotEmpty(MusicSet musicSet) {
        if (!PlaylistDatabase.getInstance().reverseSort(musicSet.getId())) {
            ToastUtil.show(AppContext.getInstance().getContext(), R.string.list_is_empty);
            return;
        }
        AudioController controller = AudioController.getInstance();
        controller.notifyPlaylistChanged();
    }

    /**
     * A null sort keeps the stored style and writes only the reverse flag. In that case it always
     * takes the non-random branch, even if the stored style is "sort".
     */
    private static void sortMusicSet(final String sort, boolean reverse, final MusicSet musicSet) {
        if (sort != null)
            MusicPreferences.getInstance().setSortStyle(musicSet.getId(), sort);
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), reverse);
        Runnable taskCallback;
        // "sort" is the key stored for the random order
        if ("sort".equals(sort)) {
            taskCallback = () -> sortIfNotEmpty(musicSet);
        } else {
            // Sets with id ≤ 0 have no stored order to rewrite, so listeners are notified
            // directly.
            if (musicSet.getId() <= 0) {
                AudioController controller = AudioController.getInstance();
                controller.notifyPlaylistChanged();
                return;
            }
            taskCallback = new Runnable() {
                @Override
                public void run() {
                    // Reads the set's music list, saves its order under the set id, then notifies,
                    // all inside the task.
                    ArrayList<Music> musicList = PlaylistDatabase.getInstance().getMusicList(musicSet);
                    PlaylistDatabase.getInstance().updateMusicOrder(musicList, musicSet.getId());
                    AudioController controller2 = AudioController.getInstance();
                    controller2.notifyPlaylistChanged();
                }
            };
        }
        BackgroundTasks.execute(taskCallback);
    }

    @Override
    protected void onItemSelected(PopupItem popupItem) {
        String sortKey;
        MusicSet musicSet;
        boolean reverse;
        dismiss();

        int title = popupItem.getTitleRes();
        // The default (track) order applies only to set id -5, the same id for which createItems
        // shows this item; otherwise the choice does nothing.
        if (title == R.string.sort_default) {
            if (this.musicSet.getId() != -5) {
                return;
            }
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "track";
        } else if (title == R.string.sort_title) {
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "title";
        } else if (title == R.string.sort_title_reverse) {
            musicSet = this.musicSet;
            reverse = true;
            sortKey = "title";
        } else if (title == R.string.sort_year) {
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "year";
        } else if (title == R.string.sort_artist) {
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "artist";
        } else if (title == R.string.sort_album) {
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "album";
        } else if (title == R.string.sort_folder) {
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "folder_path";
        } else if (title == R.string.sort_add_time) {
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "date";
        } else if (title == R.string.sort_size) {
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "size";
        } else if (title == R.string.sort_random) {
            musicSet = this.musicSet;
            reverse = false;
            sortKey = "sort";
        } else {
            // Toggles the stored reverse flag for this set and passes a null key so the style is
            // kept.
            if (title == R.string.sort_reverse) {
                MusicSet musicSet2 = this.musicSet;
                sortMusicSet(null, !MusicPreferences.getInstance().isSortReverse(this.musicSet.getId()), musicSet2);
                return;
            }
            return;
        }

        sortMusicSet(sortKey, reverse, musicSet);
    }

    @Override
    protected void showAtLocation(View view) {
        if (this.asDropDown)
            this.popupWindow.showAsDropDown(view);
        else
            super.showAtLocation(view);
    }

    @Override
    protected List<PopupItem> createItems() {
        String sort = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
        boolean reverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId());
        ArrayList<PopupItem> popupItems = new ArrayList<>();
        if (showHeader) {
            popupItems.add(PopupItem.headerItem(R.string.sort_by));
        }
        // Only set id -5 offers the track-order default.
        if (musicSet.getId() == -5) {
            popupItems.add(PopupItem.checkedItem(R.string.sort_default, "track".equals(sort)));
        }
        // Only the two title items depend on the reverse flag; the other styles stay checked
        // whichever way the flag is set.
        popupItems.add(PopupItem.checkedItem(R.string.sort_title, "title".equals(sort) && !reverse));
        popupItems.add(PopupItem.checkedItem(R.string.sort_title_reverse, "title".equals(sort) && reverse));
        popupItems.add(PopupItem.checkedItem(R.string.sort_year, "year".equals(sort)));
        popupItems.add(PopupItem.checkedItem(R.string.sort_artist, "artist".equals(sort)));
        popupItems.add(PopupItem.checkedItem(R.string.sort_album, "album".equals(sort)));
        popupItems.add(PopupItem.checkedItem(R.string.sort_folder, "folder_path".equals(sort)));
        popupItems.add(PopupItem.checkedItem(R.string.sort_add_time, "date".equals(sort)));
        popupItems.add(PopupItem.checkedItem(R.string.sort_size, "size".equals(sort)));
        popupItems.add(PopupItem.checkedItem(R.string.sort_random, "sort".equals(sort)));
        popupItems.add(PopupItem.withTitle(R.string.sort_reverse));
        return popupItems;
    }
}
