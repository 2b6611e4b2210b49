/*
 * Confirms and carries out taking the given songs out of the builder's set. prepareDialog
 * dismisses unless there are songs and an accepted set, and words the message for one song or for
 * a count. onConfirm captures the songs and the set id, dismisses, and does the database work on a
 * background task before the toast and the change notice to the controller.
 */
package app.playlistdialog;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.dialog.CommonDialog;
import music.controller.AudioController;
import util.ToastUtil;

import media.plus.music.musicplayer.R;

/**
 * Takes songs out of one set and leaves them in the library: out of a playlist or the
 * favourites, or out of the recently played (-2) or most played (-11) by forgetting their play
 * time or count.
 */
class RemoveMusicItem extends DialogItemBase {
    private final FavouriteBuilder builder;

    RemoveMusicItem(FavouriteBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    @Override
    public void prepareDialog(CommonDialog commonDialog) {
        List<Music> musics = builder.getMusics();
        MusicSet set = builder.getMusicSet();
        // Positive ids pass, and of the others only -2 and -11; the play queue (-9), which
        // ClearMusicSetItem accepts, closes the dialog here.
        if (musics.isEmpty() || set == null || (set.getId() <= 0 && set.getId() != -2 && set.getId() != -11)) {
            commonDialog.dismiss();
            return;
        }
        Context context = commonDialog.getHostActivity();
        commonDialog.setTitle(R.string.remove);
        commonDialog.setMessage(musics.size() == 1 ? context.getString(R.string.remove_music_msg, musics.get(0).getTitle())
                : context.getString(R.string.remove_musics_msg, musics.size()));
        commonDialog.setOkText(R.string.remove);
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        final Activity activity = commonDialog.getHostActivity();
        // getMusics returns a new list, so the background task works on its own list of the same
        // Music objects.
        final List<Music> musics = builder.getMusics();
        // Not null-checked here: prepareDialog dismisses the dialog when the set is null.
        final int setId = builder.getMusicSet().getId();
        commonDialog.dismiss();
        BackgroundTasks.execute(() -> {
            PlaylistDatabase database = PlaylistDatabase.getInstance();
            if (setId == -2) {
                for (Music music : musics) {
                    music.setPlayTime(0);
                }
                database.updateMusics(musics);
            } else if (setId == -11) {
                database.resetPlayCounts(musics);
            } else {
                for (Music music : musics) {
                    database.removeMusicFromPlaylist(music.getId(), setId);
                }
                // For set 1 the songs' favourite flags are cleared as well, both in these objects
                // and in the play queue.
                if (setId == 1) {
                    unmarkFavorites(musics);
                }
            }
            ToastUtil.show(activity, R.string.succeed);
            AudioController.getInstance().notifyPlaylistChanged();
        });
    }

    /**
     * The songs in the play queue are no longer favourites either.
     */
    private static void unmarkFavorites(List<Music> musics) {
        // Queue songs are matched by id, not by reference, so the queue's own Music objects are
        // found even when they are other instances.
        final Set<Integer> ids = new HashSet<>();
        for (Music music : musics) {
            music.setFavorite(false);
            ids.add(music.getId());
        }
        // The selector returns true only for the queue songs it changed; all others are left
        // alone.
        AudioController.getInstance().updateMusicWithSelector((music, index) -> {
            if (music.isFavorite() && ids.contains(music.getId())) {
                music.setFavorite(false);
                return true;
            }
            return false;
        }, null);
    }
}
