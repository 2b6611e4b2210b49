/*
 * Builds the menu for one music set and carries out the chosen action. createItems decides from
 * the set's id and label which rows appear. onItemSelected either starts an activity, dialog or
 * sort menu straight away, or builds a Runnable for BackgroundTasks. That Runnable loads the set's
 * songs from PlaylistDatabase and posts the result back through MainThreadExecutor, where queue
 * and playback changes go to AudioController.
 */
package app.popupmenu;

import android.text.TextUtils;

import app.util.AppUtils;
import app.util.ShortcutUtil;

import app.dialog.ArtworkManageDialog;
import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.playlistdialog.FavouriteBuilder;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import androidx.core.content.pm.ShortcutManagerCompat;
import utils.AvailabilityChecker;
import common.MainThreadExecutor;
import util.ToastUtil;

import popup.ListPopup;
import popup.PopupItem;

public class MusicSetMorePopup extends ListPopup<BaseActivity> {
    private MusicSet musicSet;

    /**
     * The set is stored before initView runs, because createItems reads its id to pick rows.
     */
    public MusicSetMorePopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        initView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        BaseDialog dialog;
        // Stays null for the actions handled inline, which all return early. So only shuffle, play
        // next, add to queue and add to list reach the BackgroundTasks call at the end.
        Runnable task = null;
        switch (item.getTitleRes()) {
            case R.string.add_songs:
                ActivityMusicSelect.start(activity, musicSet);
                return;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                return;
            case R.string.add_to_list:
                if (!AvailabilityChecker.isAvailable()) {
                    return;
                }
                task = new Runnable() {
                    @Override
                    public void run() {
                        // The database read happens inside the task given to BackgroundTasks. Only
                        // the empty check, the toast and the playlist picker are posted back
                        // through MainThreadExecutor.
                        final ArrayList<Music> musics = PlaylistDatabase.getInstance().getMusics(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set shows a toast instead of opening the playlist
                                // picker with nothing to add.
                                if (musics.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                    return;
                                }
                                ActivityPlaylistSelect.start(activity, musics, 0);
                            }
                        });
                    }
                };
                break;
            case R.string.add_to_queue:
                task = new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = PlaylistDatabase.getInstance().getMusics(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (musics.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                    return;
                                }
                                // The toast reports the count; for example, a 12-song set shows
                                // the enqueue message with 12. The songs are then appended to the
                                // queue.
                                ToastUtil.show(activity, activity.getString(R.string.enqueue_msg_count, musics.size()));
                                AudioController.getInstance().appendMusics(musics);
                            }
                        });
                    }
                };
                break;
            case R.string.clear:
                // Checks the stored count, so an empty set is rejected without loading its songs.
                // Otherwise confirmation dialog type 4 opens for the set.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                dialog = CommonDialog.newInstance(4, (new FavouriteBuilder()).setMusicSet(musicSet));
                dialog.show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.dlg_manage_artwork:
                // The artwork request is built from the set itself, so no songs are loaded for
                // this dialog.
                dialog = ArtworkManageDialog.newInstance(ArtworkRequest.fromSet(musicSet));
                dialog.show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.play_next:
                task = new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = PlaylistDatabase.getInstance().getMusics(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().appendMusicsToNext(musics);
                            }
                        });
                    }
                };
                break;
            case R.string.rename:
                dialog = NewPlaylistDialog.newInstanceForSet(musicSet, 1);
                dialog.show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.select:
                if (musicSet == null) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                ActivityEdit.launch(activity, musicSet, null);
                return;
            case R.string.shuffle_all:
                task = new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = PlaylistDatabase.getInstance().getMusics(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().playMusicSetOrList(musicSet, musics);
                            }
                        });
                    }
                };
                break;
            case R.string.sort_by:
                (new MusicSetSortMenu(activity, musicSet)).show2(anchorView);
                return;
        }
        // Rows with no matching case leave task null and do nothing here.
        if (task != null) {
            BackgroundTasks.execute(task);
            return;
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.withTitle(R.string.select));
        list.add(PopupItem.withTitle(R.string.shuffle_all));
        // A set with id -1 gets no play next, add to queue, add to list or home-screen rows. The
        // home-screen row also needs the launcher to support pinned shortcuts.
        boolean b =  musicSet.getId() != -1;
        if (b)
            list.add(PopupItem.withTitle(R.string.play_next));
        // For example, id 1 gets add songs but no rename, because rename needs an id above 1 or
        // one of -5, -4 and -8.
        if (musicSet.getId() >= 1)
            list.add(PopupItem.withTitle(R.string.add_songs));
        // Ids -2 and -11 get no sort row.
        if (musicSet.getId() != -2 && musicSet.getId() != -11)
            list.add(PopupItem.tintedItem(R.string.sort_by));
        if (musicSet.getId() == -5 || musicSet.getId() == -4||musicSet.getId() == -8|| musicSet.getId() > 1)
            list.add(PopupItem.withTitle(R.string.rename));
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8
                || musicSet.getId() == -6)
            list.add(PopupItem.withTitle(R.string.dlg_manage_artwork));
        boolean  b0 = musicSet.getId() != -1;
        boolean b1 = musicSet.getId() != -1;
        if (b0)
            list.add(PopupItem.withTitle(R.string.add_to_queue));
        if (b1)
            list.add(PopupItem.withTitle(R.string.add_to_list));
        if (b && ShortcutManagerCompat.isRequestPinShortcutSupported(activity))
            list.add(PopupItem.withTitle(R.string.add_to_home_screen));
        // The clear row appears only when AppUtils returns a non-empty label for the set. That
        // label replaces the row's text, while its title resource still sends the tap to the clear
        // case.
        String label = AppUtils.getSetLabel(activity, musicSet);
        if (!TextUtils.isEmpty(label)) {
            list.add(PopupItem.withTitle(R.string.clear).setTitle(label));
        }
        return list;
    }
}
