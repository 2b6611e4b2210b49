/*
 * Menu for the playlist screen with select, sort, new playlist, backup, restore and delete-empty
 * rows. onItemSelected opens activities, dialogs or the sort menu directly. Backup and removal of
 * empty playlists are built as Runnables, run through BackgroundTasks, and report their result
 * through toasts.
 */
package app.popupmenu;

import app.dialog.NewPlaylistDialog;
import app.dialog.RecoveryListDialog;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import backup.BackupManager;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.ToastUtil;

import popup.ListPopup;
import popup.PopupItem;

public class PlaylistListPopup extends ListPopup<BaseActivity> {

    /**
     * Holds its own list of the caller's playlists, so adding to or removing from the caller's
     * list later does not change what ActivityPlaylistEdit receives.
     */
    private final List<MusicSet> musicSets = new ArrayList();

    public PlaylistListPopup(BaseActivity baseActivity, List<MusicSet> musicSets) {
        super(baseActivity, true);
        this.musicSets.clear();
        this.musicSets.addAll(musicSets);
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        Runnable runnable = null;
        dismiss();
        switch (item.getTitleRes()) {
            case R.string.select:
                ActivityPlaylistEdit.start(activity, musicSets);
                return;
            case R.string.sort_by:
                // The sort menu uses the anchor view this popup was shown from.
                new PlaylistSortMenu(activity).show2(anchorView);
                return;
                case R.string.list_backup:
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The availability check short-circuits, so no backup is attempted
                            // when BackupManager reports it is unavailable. That case and a failed
                            // backup both show the failure toast.
                            boolean b = (!BackupManager.isUnavailable() && BackupManager.backup(activity.getApplicationContext())) ;
                            ToastUtil.show(activity, (b ? R.string.list_backup_succeed : R.string.list_backup_failed));
                        }
                    };
                    break;
            case R.string.new_list:
                BaseDialog dialog = NewPlaylistDialog.newInstance(0);
                dialog.show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.list_recovery:
                BaseDialog dialog1 = RecoveryListDialog.newInstance();
                dialog1.show(activity.getSupportFragmentManager(), null);
                return;
                case R.string.list_delete_empty:
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            boolean b = false;
                            // Only playlists with an id above 1 can be deleted, so ids of 1 and
                            // below stay even when empty. For example, if ids 1, 5 and 7 are all
                            // empty, only 5 and 7 are deleted.
                            for (MusicSet set : PlaylistDatabase.getInstance().getPlaylists(false)) {
                                if (set.getId() > 1 && set.getMusicCount() == 0) {
                                    b = true;
                                    PlaylistDatabase.getInstance().deleteMusicSet(set);
                                }
                            }
                            // Observers are notified only when at least one playlist was deleted.
                            // Otherwise the failure toast is shown.
                            if (b) {
                                ToastUtil.show(activity, R.string.delete_success);
                                AudioController.getInstance().notifyPlaylistChanged();
                            } else ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }
                    };
                    break;
            default:
                return;
        }
        // Only the backup and delete-empty cases get this far with a task; every other case has
        // already returned.
        if (runnable != null) {
            BackgroundTasks.execute(runnable);
            return;
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.withTitle(R.string.select));
        list.add(PopupItem.tintedItem(R.string.sort_by));
        list.add(PopupItem.withTitle(R.string.new_list));
        list.add(PopupItem.withTitle(R.string.list_backup));
        list.add(PopupItem.withTitle(R.string.list_recovery));
        list.add(PopupItem.withTitle(R.string.list_delete_empty));
        return list;
    }

}
