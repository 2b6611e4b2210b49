// Stand-in for the ad SDK's entry point (AdSdk), which also serves the gift and hot-app walls of
// promoted apps. It has no ads and no promoted apps: counts are 0 and opening a wall does nothing.
package adsdk;

import android.app.Activity;
import android.content.Context;

/**
 * The ad SDK without ads or promoted apps.
 */
public class AdSdk {

    private static final AdSdk INSTANCE = new AdSdk();

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK. Nothing to start here.
     */
    public void init(Context context, AdSdkConfig config) {
    }

    /**
     * The number of new promoted apps in the gift wall: none.
     */
    public int getGiftCount() {
        return 0;
    }

    /**
     * Opens the gift wall; there is none.
     */
    public void openGift(Activity activity) {
    }

    /**
     * The number of new hot apps: none.
     */
    public int getHotAppCount() {
        return 0;
    }

    /**
     * Opens the hot-app wall; there is none.
     */
    public void openHotApp(Activity activity) {
    }
}
