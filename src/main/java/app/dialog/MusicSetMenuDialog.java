/*
 * An action menu for a MusicSet whose entries depend on the set's id. Actions that need the set's
 * tracks go through loadMusicsThen, which queries the database on BackgroundTasks. An empty result
 * shows a toast and stops there; otherwise the list is posted to the main thread and handed to a
 * Predicate whose boolean result is ignored. Other actions open CommonDialog, ArtworkManageDialog,
 * NewPlaylistDialog, an activity or a shortcut directly. The header offers share for id -6 when
 * pin shortcuts are supported, or tag editing for folder-like sets.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.playlistdialog.FavouriteBuilder;
import app.util.AppUtils;
import app.util.MusicSetUtil;
import app.util.ShortcutUtil;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import music.controller.AudioController;

import common.MainThreadExecutor;
import common.Predicate;
import util.ToastUtil;

import androidx.core.content.pm.ShortcutManagerCompat;

import ui.MenuDialog;
import ui.MenuItems;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class MusicSetMenuDialog extends MenuDialog {
    private MusicSet set;

    /**
     * No bundle is attached when musicSet is null.
     */
    public static MusicSetMenuDialog newInstance(MusicSet musicSet) {
        MusicSetMenuDialog dialog = new MusicSetMenuDialog();
        if (musicSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", musicSet);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    /**
     * The database read runs off the main thread. The callback runs later on the main thread, and
     * only if the list is not empty.
     */
    private void loadMusicsThen(Predicate<ArrayList<Music>> callback) {
        BackgroundTasks.execute(() -> queryMusics(callback));
    }

    /**
     * The predicate's return value is thrown away, so the callbacks return true only to match
     * Predicate.
     */
    private static void deliverList(Predicate<ArrayList<Music>> callback, ArrayList<Music> list) {
        callback.test(list);
    }

    private void queryMusics(Predicate<ArrayList<Music>> callback) {
        ArrayList<Music> list = PlaylistDatabase.getInstance().getMusics(set);
        // An empty set ends the chain here, showing a toast instead of calling the callback.
        if (list.isEmpty()) {
            ToastUtil.show(activity, R.string.list_is_empty);
            return;
        }
        MainThreadExecutor.getInstance().post(() -> deliverList(callback, list));
    }

    private void onShareClick(View v) {
        dismiss();
        shareMusicSet();
    }

    private void onEditTagsClick(View v) {
        dismiss();
        ActivityEditTags.start(activity, set);
    }

    private static boolean playNow(ArrayList<Music> list) {
        AudioController.getInstance().playListWithFlags(list, 0, 5);
        return true;
    }

    private static boolean playNext(ArrayList<Music> list) {
        AudioController.getInstance().appendMusicsToNext(list);
        return true;
    }

    private static boolean enqueue(ArrayList<Music> list) {
        AudioController.getInstance().appendMusics(list);
        return true;
    }

    private boolean addToPlaylist(ArrayList<Music> list) {
        ActivityPlaylistSelect.start(activity, list, 0);
        return true;
    }

    private boolean shareMusics(ArrayList<Music> list) {
        AppUtils.shareMusicList(activity, list);
        return true;
    }

    private void shareMusicSet() {
        loadMusicsThen(this::shareMusics);
    }

    @Override
    protected List<MenuItems.MenuItem> createMenuItems() {
        // Entries depend on the set's id
        ArrayList<MenuItems.MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItems.MenuItem.create(R.string.operation_play, R.drawable.ic_menu_play));
        menuItems.add(MenuItems.MenuItem.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        menuItems.add(MenuItems.MenuItem.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        // Worked example for id 5: play, play next, enqueue, rename list, manage artwork, then
        // home screen if pinning is supported or add to otherwise, then share and delete list. For
        // id -6 the menu gives play, play next, enqueue, add to, manage artwork, home screen or
        // share, hide folder and delete.
        if (set.getId() > 1) {
            menuItems.add(MenuItems.MenuItem.create(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        // These ids get add to in its normal position. Ids above 1 get it only from the fallback
        // branch below, when pinning is not supported.
        if (set.getId() == -5 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8 || set.getId() == -3 || set.getId() == -2 || set.getId() == -11) {
            menuItems.add(MenuItems.MenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        if (set.getId() == -5 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8 || set.getId() > 1) {
            menuItems.add(MenuItems.MenuItem.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        // This check uses >= 1 while the artwork check uses > 1, so id 1 can get home screen but
        // never artwork. Without pin support, id 1 gets no entry from this block.
        if (set.getId() == -5 || set.getId() == -3 || set.getId() == -2 || set.getId() == -11 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8 || set.getId() >= 1) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(this.activity)) {
                menuItems.add(MenuItems.MenuItem.create(R.string.home_screen, R.drawable.ic_menu_home));
            } else if (set.getId() == -6) {
                menuItems.add(MenuItems.MenuItem.create(R.string.share, R.drawable.ic_menu_share));
            } else if (set.getId() == -5 || set.getId() == -4 || set.getId() == -8) {
                menuItems.add(MenuItems.MenuItem.create(R.string.rename, R.drawable.ic_menu_rename));
            } else if (set.getId() > 1) {
                menuItems.add(MenuItems.MenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
            }
        }
        if (set.getId() == -6) {
            menuItems.add(MenuItems.MenuItem.create(R.string.dlg_hide_folder, R.drawable.ic_menu_hide_folder));
        }
        // Any positive id gets share here, including id 1.
        if (set.getId() == -5 || set.getId() == -4 || set.getId() == -8 || set.getId() > 0) {
            menuItems.add(MenuItems.MenuItem.create(R.string.share, R.drawable.ic_menu_share));
        }
        if (set.getId() > 1) {
            menuItems.add(MenuItems.MenuItem.create(R.string.list_delete, R.drawable.ic_menu_delete));
        }
        if (set.getId() == -5 || set.getId() == -6 || set.getId() == -4 || set.getId() == -8) {
            menuItems.add(MenuItems.MenuItem.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return menuItems;
    }

    @Override
    protected void onMenuItemClick(MenuItems.MenuItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.add_to:
                loadMusicsThen(this::addToPlaylist);
                return;
            case R.string.delete:
            case R.string.list_delete:
                // Both delete entries go to CommonDialog mode 3, with the set carried in the
                // FavouriteBuilder.
                CommonDialog.newInstance(3, new FavouriteBuilder().setMusicSet(set)).show(getSupportFragmentManager(), null);
                return;
            case R.string.dlg_hide_folder:
                // Hiding runs off the main thread: the folder is marked hidden first, then its
                // tracks are removed from the controller by path.
                BackgroundTasks.execute(new Runnable() {
                    public void run() {
                        PlaylistDatabase.getInstance().setFolderHidden(set, true);
                        AudioController.getInstance().removeMusicInFolder(set.getPath());
                    }
                });
                return;
            case R.string.dlg_manage_artwork:
                ArtworkManageDialog.newInstance(ArtworkRequest.fromSet(set)).show(getSupportFragmentManager(), null);
                return;
            case R.string.home_screen:
                ShortcutUtil.addToHomeScreen(activity, set);
                return;
            case R.string.list_rename:
            case R.string.rename:
                // Both rename entries open the same dialog with a second argument of 1.
                NewPlaylistDialog.newInstanceForSet(set, 1).show(getSupportFragmentManager(), null);
                return;
            case R.string.operation_enqueue:
                loadMusicsThen(MusicSetMenuDialog::enqueue);
                return;
            case R.string.operation_play:
                // playNow passes the whole list to playListWithFlags with 0 and 5 as the other
                // arguments.
                loadMusicsThen(MusicSetMenuDialog::playNow);
                return;
            case R.string.play_next_2:
                loadMusicsThen(MusicSetMenuDialog::playNext);
                return;
            case R.string.share:
                shareMusicSet();
                return;
            default:
                return;
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        this.set = arguments.getParcelable("set");
    }

    @Override
    protected void bindHeader(View headerView, TextView textView, ImageView imageView) {
        textView.setText(MusicSetUtil.getSetDisplayName(set));
        View.OnClickListener onClickListener;
        // For id -6 the header icon is shown only when pin shortcuts are supported, which matches
        // the menu's share fallback.
        if (set.getId() == -6) {
            if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
                return;
            }
            imageView.setImageResource(R.drawable.ic_menu_share_2);
            imageView.setVisibility(View.VISIBLE);
            onClickListener = this::onShareClick;
        } else if (!MusicSetUtil.isFolderLikeSet(set)) {
            return;
        } else {
            imageView.setImageResource(R.drawable.ic_menu_edit_tags);
            imageView.setVisibility(View.VISIBLE);
            onClickListener = this::onEditTagsClick;
        }
        imageView.setOnClickListener(onClickListener);
        textView.setOnClickListener(onClickListener);
    }
}
