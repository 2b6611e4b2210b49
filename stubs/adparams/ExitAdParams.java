// Stand-in for the ad SDK's ExitAdParams, the options of the interstitial shown on leaving the
// app. Only the continuation is kept: AdManager runs it at once, since no ad is shown.
package adparams;

import android.app.Activity;

/**
 * Exit-interstitial options; each setter returns this.
 */
public class ExitAdParams {

    private Runnable callback;

    public ExitAdParams(Activity activity) {
    }

    /**
     * The look of the ad dialog, from the skin. Not kept.
     */
    public ExitAdParams setStyle(int style) {
        return this;
    }

    /**
     * What runs once the ad is closed, or at once when none shows.
     */
    public ExitAdParams setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public Runnable getCallback() {
        return callback;
    }
}
