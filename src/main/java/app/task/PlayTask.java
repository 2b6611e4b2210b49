package app.task;

/**
 * One unit of player work for {@link TaskExecutor}. The kind groups tasks that supersede each
 * other: a queued task of a positive kind is dropped when another task of that kind is queued,
 * so only the newest play, seek or pause request runs. Kind -1 tasks always run.
 */
public class PlayTask implements Runnable {
    private final int kind;
    private final Runnable runnable;

    public PlayTask(int kind) {
        this(kind, null);
    }

    public PlayTask(int kind, Runnable runnable) {
        this.kind = kind;
        this.runnable = runnable;
    }

    public int getKind() {
        return kind;
    }

    /**
     * The work itself, on the executor's thread. Runs the wrapped runnable unless overridden.
     */
    public void runTask() {
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public final void run() {
        runTask();
    }
}
