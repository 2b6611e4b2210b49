package app.update;

/**
 * Told the result of an update check.
 */
public interface UpdateListener {
    void onUpdateChecked(UpdateResult result);
}
