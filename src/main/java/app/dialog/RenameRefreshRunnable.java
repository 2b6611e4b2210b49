/*
 * Runs after a successful rename once the lyric paths have been updated. It shows a toast on the
 * context kept by LyricOperationDialog and rewrites the name and path of the same LyricFile
 * object. It then asks open lyric lists to refresh and lrc browsers to reload their current
 * folder, skipping null listeners.
 */
package app.dialog;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;

import music.controller.AudioController;

import java.util.List;

import media.plus.music.musicplayer.R;

import util.ToastUtil;

import listener.MusicListener;

class RenameRefreshRunnable implements Runnable {
    final RenameResultCallback callback;

    RenameRefreshRunnable(RenameResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.show(callback.listener.dialog.context, R.string.rename_success);
        // Updated in place, so any code still holding this LyricFile sees the new name and path.
        callback.listener.lyricFile.setName(callback.newFile.getName());
        callback.listener.lyricFile.setPath(callback.newFile.getPath());

        List<MusicListener> listeners = AudioController.getInstance().getListeners();
        for (MusicListener musicListener : listeners) {
            if (musicListener == null) continue;
            if (musicListener instanceof ActivityLyricList) {
                ((ActivityLyricList) musicListener).refreshLyric(callback.listener.dialog.lyricFile.getPath(), callback.listener.lyricFile.getPath());
            } else if (musicListener instanceof ActivityLrcBrowser) {
                ((ActivityLrcBrowser) musicListener).refreshCurrentDir();
            }
        }
    }
}
