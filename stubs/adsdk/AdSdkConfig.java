// Stand-in for the ad SDK's start-up options (AdSdkConfig). No SDK runs, so they are not kept.
package adsdk;

/**
 * SDK options builder; each setter returns this.
 */
public class AdSdkConfig {

    public AdSdkConfig setDebug(boolean debug) {
        return this;
    }

    public AdSdkConfig setLogLevel(int level) {
        return this;
    }

    /**
     * Whether the app runs in a test lab, where no ad may load.
     */
    public AdSdkConfig setTestLab(boolean testLab) {
        return this;
    }
}
