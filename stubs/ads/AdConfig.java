// Stand-in for the ad SDK's AdConfig, the builder of how often interstitials and banners show and
// on which activities. No ad is shown, so the values are not kept.
package ads;

import appwall.ActivityFilter;

/**
 * Ad settings builder; each setter returns this.
 */
public class AdConfig {

    public AdConfig setDebug(boolean debug) {
        return this;
    }

    /**
     * At most one interstitial every given number of chances; the flag allows one at start.
     */
    public AdConfig configureInterstitial(int interval, boolean showAtStart) {
        return this;
    }

    public AdConfig configureBanner(int interval, boolean showAtStart) {
        return this;
    }

    /**
     * The activities that may show ads.
     */
    public AdConfig setActivityFilter(ActivityFilter filter) {
        return this;
    }
}
