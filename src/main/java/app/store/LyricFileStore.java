package app.store;

import android.content.Context;
import android.net.Uri;

import com.prisario.music.entity.LyricFile;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.NamedUriProvider;
import app.dialog2.UriProvider;
import app.operation.DocumentOperation;
import app.operation.FileOperation;
import app.operation.OperationItemHolder;
import app.operation.OperationRunner;

import common.AppContext;

/**
 * Deletes and renames lyric files through an OperationRunner, which asks for storage access when
 * the file needs it. The callback gets the result on the main thread.
 */
public class LyricFileStore {

    public static void delete(LyricFile lyricFile, OperationRunner.Callback callback) {
        List<OperationItemHolder<? extends UriProvider>> operations = new ArrayList<>();
        operations.add(new DocumentOperation<>(new LyricFileItem(lyricFile.getPath(), null)));
        run(operations, callback);
    }

    /**
     * Moves the file to newPath, a full path that may be in another folder.
     */
    public static void rename(LyricFile lyricFile, String newPath, OperationRunner.Callback callback) {
        List<OperationItemHolder<? extends UriProvider>> operations = new ArrayList<>();
        operations.add(new FileOperation<>(new LyricFileItem(lyricFile.getPath(), newPath)));
        run(operations, callback);
    }

    /**
     * The runner gets its own thread, since it may wait there for the user to grant access. Its
     * dialogs need an activity, so it gets the one on top, or the application when there is none.
     */
    private static void run(List<OperationItemHolder<? extends UriProvider>> operations, OperationRunner.Callback callback) {
        Context context = AppContext.getInstance().getTopActivity();
        if (context == null) {
            context = AppContext.getInstance().getContext();
        }
        new Thread(new OperationRunner(context, operations).setCallback(callback), "LyricFileStore").start();
    }

    /**
     * One file for an operation: the title is its current path and the name its target path
     * (null for a delete). No media Uri is known, so the runner looks it up by path.
     */
    private static class LyricFileItem implements NamedUriProvider {
        private final String path;
        private final String targetPath;

        LyricFileItem(String path, String targetPath) {
            this.path = path;
            this.targetPath = targetPath;
        }

        @Override
        public String getTitle() {
            return path;
        }

        @Override
        public Uri getUri(int type) {
            return null;
        }

        @Override
        public String getName() {
            return targetPath;
        }
    }
}
