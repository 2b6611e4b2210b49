// Stand-in for the ad SDK's AdConfigExtended, the options of a feature interstitial (shown when
// the user opens a screen). Only the continuation is kept: AdManager runs it at once, since no ad
// is shown.
package adparams;

import android.app.Activity;

/**
 * Feature-interstitial options for one placement; each setter returns this.
 */
public class AdConfigExtended {

    private Runnable callback;

    public AdConfigExtended(Activity activity, String placement) {
    }

    /**
     * The number of openings before the first ad. Not kept.
     */
    public AdConfigExtended setStartCount(int count) {
        return this;
    }

    /**
     * The number of openings between two ads. Not kept.
     */
    public AdConfigExtended setEnterCount(int count) {
        return this;
    }

    /**
     * What runs once the ad is closed, or at once when none shows.
     */
    public AdConfigExtended setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public Runnable getCallback() {
        return callback;
    }
}
