package common;

/**
 * A flag one thread raises to tell another to stop its work.
 */
public class CancelFlag {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
