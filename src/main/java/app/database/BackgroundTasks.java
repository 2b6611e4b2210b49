package app.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs library work off the main thread, one task at a time and in the order given, so that
 * database reads see the writes queued before them.
 */
public final class BackgroundTasks {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private BackgroundTasks() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
