/*
 * Confirms and carries out emptying the set the provider gives. prepareDialog either dismisses the
 * dialog or fills in its texts. onConfirm reads the set again, clears the play queue directly on
 * the controller, and does every other case on a background task that writes the database, shows a
 * toast and then tells the controller the playlists changed.
 */
package app.playlistdialog;

import android.app.Activity;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.dialog.CommonDialog;
import music.controller.AudioController;
import util.ToastUtil;

import media.plus.music.musicplayer.R;

/**
 * Empties a set, keeping its songs in the library: the play queue (-9), a playlist or the
 * favourites, or the recently played (-2) and most played (-11), whose play times or counts are
 * forgotten.
 */
class ClearMusicSetItem extends DialogItemBase {

    ClearMusicSetItem(FavouriteBuilder builder) {
        super(builder);
    }

    @Override
    public void prepareDialog(CommonDialog commonDialog) {
        MusicSet set = provider.getMusicSet();
        // Positive ids pass, and of the non-positive ones only -9, -2 and -11; a set with id 0 or
        // -6, for example, closes the dialog.
        if (set == null || (set.getId() <= 0 && set.getId() != -9 && set.getId() != -2 && set.getId() != -11)) {
            commonDialog.dismiss();
            return;
        }
        commonDialog.setTitle(R.string.clear);
        commonDialog.setMessage(set.getId() == -9 ? R.string.clear_queue_msg : R.string.clear_list_msg);
        commonDialog.setOkText(R.string.clear);
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        final Activity activity = commonDialog.getHostActivity();
        // Not null-checked here: prepareDialog has already dismissed the dialog for a null set.
        final MusicSet set = provider.getMusicSet();
        commonDialog.dismiss();
        if (set.getId() == -9) {
            AudioController.getInstance().clearMusic();
            return;
        }
        BackgroundTasks.execute(() -> {
            PlaylistDatabase database = PlaylistDatabase.getInstance();
            List<Music> musics = database.getMusics(set);
            if (set.getId() == -2) {
                for (Music music : musics) {
                    music.setPlayTime(0);
                }
                database.updateMusics(musics);
            } else if (set.getId() == -11) {
                database.resetPlayCounts(musics);
            } else {
                for (Music music : musics) {
                    database.removeMusicFromPlaylist(music.getId(), set.getId());
                }
            }
            // Set 1 also clears the favourite flag of all songs the controller holds, after its
            // rows are removed.
            if (set.getId() == 1) {
                AudioController.getInstance().setFavoriteForAll(false);
            }
            ToastUtil.show(activity, R.string.succeed);
            // Runs after the writes, so listeners reload the emptied set.
            AudioController.getInstance().notifyPlaylistChanged();
        });
    }
}
