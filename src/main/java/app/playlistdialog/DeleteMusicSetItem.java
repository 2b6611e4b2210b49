/*
 * Shows a confirmation dialog for deleting a music set and deletes it when confirmed.
 * prepareDialog sets the title, message and button text, or closes the dialog at once when the
 * provider has no set or the set's id is negative. onConfirm closes the dialog and deletes the set
 * on a background task, then shows a toast and tells the audio controller the playlists changed.
 */
package app.playlistdialog;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.MusicSet;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.dialog.CommonDialog;
import util.ToastUtil;
import music.controller.AudioController;

import media.plus.music.musicplayer.R;

public class DeleteMusicSetItem extends DialogItemBase {
    public DeleteMusicSetItem(MusicSetProvider favouriteBuilder) {
        super(favouriteBuilder);
    }

    @Override
    public void prepareDialog(CommonDialog commonDialog) {
        MusicSet musicSet = provider.getMusicSet();
        if (musicSet == null || musicSet.getId() < 0) {
            commonDialog.dismiss();
            return;
        }
        Context context = commonDialog.getActivity();
        commonDialog.setTitle(R.string.delete);
        commonDialog.setMessage(context.getString(R.string.list_delete_msg, musicSet.getName()));
        commonDialog.setOkText(R.string.delete);
    }

    @Override
    public void onCancel(CommonDialog commonDialog) {

    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        commonDialog.dismiss();
        final Activity activity = commonDialog.getActivity();
        // beginTask runs here on the calling thread, and finishTask runs inside the background
        // task only after the delete returns.
        beginTask(activity);
        BackgroundTasks.execute(new Runnable() {
            public void run() {
                // The set is fetched from the provider again here on the background thread, not
                // reused from prepareDialog.
                PlaylistDatabase.getInstance().deleteMusicSet(provider.getMusicSet());
                finishTask();
                ToastUtil.show(activity, R.string.delete_success);
                AudioController.getInstance().notifyPlaylistChanged();
            }
        });
    }
}
