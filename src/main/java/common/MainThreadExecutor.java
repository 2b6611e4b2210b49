package common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread through one Handler on the main looper.
 */
public final class MainThreadExecutor {

    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Queues the task on the main thread, even when called from it.
     */
    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Drops every pending run of this task.
     */
    public void remove(Runnable task) {
        handler.removeCallbacks(task);
    }
}
