package files;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.UriProvider;
import app.operation.DocumentOperation;
import app.operation.OperationItemHolder;
import app.operation.OperationRunner;
import appwall.listener.EventHandler;
import common.AppContext;

/**
 * Deletes song files through an OperationRunner, which asks for storage access when a file needs
 * it. The handler hears of each file on the runner's thread; the callback gets the files deleted,
 * on the main thread.
 */
public class MusicFileOperator {

    public static void delete(List<Music> musics, EventHandler handler, OperationRunner.Callback callback) {
        List<OperationItemHolder<? extends UriProvider>> operations = new ArrayList<>(musics.size());
        for (Music music : musics) {
            operations.add(new DocumentOperation<>(new MusicFileItem(music)));
        }
        // The runner may wait on its thread for the user to grant access; its dialogs need the
        // activity on top, or the application when there is none.
        Context context = AppContext.getInstance().getTopActivity();
        if (context == null) {
            context = AppContext.getInstance().getContext();
        }
        new Thread(new OperationRunner(context, operations).setListener(handler).setCallback(callback),
                "MusicFileOperator").start();
    }
}
