/*
 * Receives the store's rename result. When at least one item succeeded, it moves lyric paths from
 * the old file path to the new one, then runs RenameRefreshRunnable.
 */
package app.dialog;

import java.io.File;
import java.util.List;

import app.dialog2.UriProvider;

import app.lyric.LyricHelper;

import app.operation.OperationItemHolder;
import app.operation.OperationRunner;

class RenameResultCallback extends OperationRunner.Callback {
    final File newFile;
    final RenameClickListener listener;

    RenameResultCallback(RenameClickListener listener, File newFile) {
        this.listener = listener;
        this.newFile = newFile;
    }

    @Override
    public void onFinished(List<OperationItemHolder<? extends UriProvider>> failed, int succeedSize) {
        // The old path is read here, before RenameRefreshRunnable overwrites it on the same
        // object.
        if (succeedSize > 0)
            LyricHelper.renameLyricPaths(listener.lyricFile.getPath(), newFile.getPath(), new RenameRefreshRunnable(this));
    }
}
