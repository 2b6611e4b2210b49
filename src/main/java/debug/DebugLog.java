package debug;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import common.AppLog;

/**
 * Debug-log switch and tag-keyed delayed tasks on the main thread. Posting under a tag replaces
 * the task still pending under it, so bursts of calls run only the last task once.
 */
public final class DebugLog {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> TASKS = new HashMap<>();

    private DebugLog() {
    }

    /**
     * True when debug logging is switched on.
     */
    public static boolean isEnabled() {
        return AppLog.DEBUG;
    }

    /**
     * Runs task on the main thread after delayMillis, cancelling a pending task with the same
     * tag.
     */
    public static void postDelayed(final String tag, final Runnable task, long delayMillis) {
        synchronized (TASKS) {
            Runnable old = TASKS.remove(tag);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    synchronized (TASKS) {
                        if (TASKS.get(tag) == this) {
                            TASKS.remove(tag);
                        }
                    }
                    task.run();
                }
            };
            TASKS.put(tag, wrapper);
            HANDLER.postDelayed(wrapper, delayMillis);
        }
    }

    /**
     * Cancels the task pending under tag, if any.
     */
    public static void clear(String tag) {
        synchronized (TASKS) {
            Runnable old = TASKS.remove(tag);
            if (old != null) {
                HANDLER.removeCallbacks(old);
            }
        }
    }
}
