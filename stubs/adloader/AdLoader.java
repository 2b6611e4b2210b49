// Stand-in for the ad SDK's AdLoader, which fetches the remote ad settings and then tells the app
// to load its ad units. Nothing is fetched: the callback is told at once to load the ad units,
// which the stand-in AdManager ignores.
package adloader;

import android.app.Activity;

/**
 * Loads the remote ad settings.
 */
public class AdLoader {

    /**
     * Reports result 0 (load the ad units) to the builder's callback at once.
     */
    public static void load(Activity activity, AdLoaderBuilder builder) {
        if (builder.getCallback() != null) {
            builder.getCallback().onResult(0);
        }
    }
}
