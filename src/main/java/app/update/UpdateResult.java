package app.update;

/**
 * Result of an update check for the installed version.
 */
public class UpdateResult {

    private final boolean latest;

    public UpdateResult(boolean latest) {
        this.latest = latest;
    }

    /**
     * True when the installed version has been checked against its store page, so no update
     * reminder is due for it.
     */
    public boolean isLatest() {
        return latest;
    }
}
