package app.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs player tasks one after another on a single background thread. Queuing a task of a
 * positive kind removes the task of the same kind that is still waiting, see {@link PlayTask}.
 */
public class TaskExecutor {
    private final Handler handler;
    /** The waiting task of each positive kind. */
    private final Map<Integer, Runnable> pending = new HashMap<>();

    public TaskExecutor() {
        HandlerThread thread = new HandlerThread("PlayerExecutor", Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The handler of the executor's thread, for timed work that must stay in order with the
     * tasks.
     */
    public Handler getHandler() {
        return handler;
    }

    public void execute(final PlayTask task) {
        final int kind = task.getKind();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (pending.get(kind) == this) {
                        pending.remove(kind);
                    }
                }
                task.run();
            }
        };
        synchronized (pending) {
            if (kind > 0) {
                Runnable old = pending.put(kind, runnable);
                if (old != null) {
                    handler.removeCallbacks(old);
                }
            }
            handler.post(runnable);
        }
    }
}
