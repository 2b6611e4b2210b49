// Stand-in for the ad SDK's EnterAdParams, the options of the interstitial shown on entering the
// app. Only the continuation is kept: AdManager runs it at once, since no ad is shown.
package adparams;

import android.app.Activity;

/**
 * Enter-interstitial options; each setter returns this.
 */
public class EnterAdParams {

    private Runnable callback;

    public EnterAdParams(Activity activity) {
    }

    /**
     * Whether to show even when the interval since the last ad has not passed. Not kept.
     */
    public EnterAdParams setForce(boolean force) {
        return this;
    }

    /**
     * What runs once the ad is closed, or at once when none shows.
     */
    public EnterAdParams setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public Runnable getCallback() {
        return callback;
    }
}
