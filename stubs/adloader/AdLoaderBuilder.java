// Stand-in for the ad SDK's AdLoaderBuilder, the options of the remote ad-settings load.
package adloader;

/**
 * Load options; each setter returns this.
 */
public class AdLoaderBuilder {

    private AdLoadCallback callback;

    /**
     * Whether the load may run at all. Not kept: the stand-in never loads.
     */
    public AdLoaderBuilder setEnabled(boolean enabled) {
        return this;
    }

    public AdLoaderBuilder setCallback(AdLoadCallback callback) {
        this.callback = callback;
        return this;
    }

    public AdLoadCallback getCallback() {
        return callback;
    }
}
