// Stand-in for the ad SDK's AdManager, which loads and shows the app's interstitial, banner and
// native ads. It shows no ad: every show call runs its continuation at once, and loads do nothing.
package ads;

import android.app.Activity;
import android.content.Context;

import adparams.AdConfigExtended;
import adparams.AdDisplayBuilder;
import adparams.EnterAdParams;
import adparams.ExitAdParams;

/**
 * Process-wide ad manager that shows no ad. It only keeps the external-launch mark the app sets.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private boolean externalLaunch;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the app was opened from another app (a shared or opened file) rather than the
     * launcher.
     */
    public boolean isExternalLaunch() {
        return externalLaunch;
    }

    public void setExternalLaunch(boolean externalLaunch) {
        this.externalLaunch = externalLaunch;
    }

    /**
     * Binds the manager to the application. Nothing to set up here.
     */
    public void initialize(Context context) {
    }

    /**
     * Takes the ad configuration. Nothing to set up here.
     */
    public void setup(Context context, AdConfig config) {
    }

    /**
     * Loads the named ad groups. No ad is loaded here.
     */
    public void loadAds(String... groups) {
    }

    /**
     * Loads the ads the first screens show. No ad is loaded here.
     */
    public void preload(Activity activity, boolean force) {
    }

    /**
     * Turns on the SDK's test ads. No ad is shown here either way.
     */
    public void enableDebugMode() {
    }

    /**
     * Shows the exit ad: runs the builder's continuation at once.
     */
    public void showAd(Activity activity, AdDisplayBuilder builder) {
        run(builder.getCallback());
    }

    /**
     * Shows the group's interstitial: runs the continuation at once.
     */
    public void showInterstitial(String group, EnterAdParams params) {
        run(params.getCallback());
    }

    /**
     * Shows the group's interstitial: runs the continuation at once.
     */
    public void showInterstitial(String group, ExitAdParams params) {
        run(params.getCallback());
    }

    /**
     * Shows the group's interstitial: runs the continuation at once.
     */
    public void showInterstitial(String group, AdConfigExtended params) {
        run(params.getCallback());
    }

    /**
     * Shows an interstitial that was put off: runs the continuation at once.
     */
    public void showPendingAd(Activity activity, Runnable onDone) {
        run(onDone);
    }

    private static void run(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }
}
