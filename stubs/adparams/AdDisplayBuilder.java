// Stand-in for the ad SDK's AdDisplayBuilder, the options of the exit ad. Only the continuation is
// kept: AdManager runs it at once, since no ad is shown.
package adparams;

/**
 * Exit-ad options; each setter returns this.
 */
public class AdDisplayBuilder {

    private Runnable callback;

    /**
     * The look of the ad dialog, from the skin. Not kept.
     */
    public AdDisplayBuilder setStyle(int style) {
        return this;
    }

    /**
     * What runs once the ad is closed, or at once when none shows.
     */
    public AdDisplayBuilder setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public Runnable getCallback() {
        return callback;
    }
}
