// Stand-in for the ad SDK's GiftStateNotifier, which tells screens when the counts of new promoted
// apps (gift wall, hot apps) change. There are no promoted apps, so it never notifies. Its
// GiftStateListener carries the first commit's appwall.AppWallDataSource.GiftStateListener (that
// file is left out of the build), which SlidingMenuFragment and AboutPreferences implement.
package event;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that show promoted-app badges.
 */
public class GiftStateNotifier {

    private static final GiftStateNotifier INSTANCE = new GiftStateNotifier();

    private final List<GiftStateListener> listeners = new ArrayList<>();

    /**
     * A screen showing a promoted-app badge; it overrides the count it shows.
     */
    public interface GiftStateListener {
        /**
         * The gift-wall count (AdSdk.getGiftCount) changed.
         */
        default void onGiftCountChanged() {
        }

        /**
         * The promoted apps changed, and with them the hot-app count (AdSdk.getHotAppCount).
         */
        default void onGiftStateChanged() {
        }
    }

    public static GiftStateNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(GiftStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GiftStateListener listener) {
        listeners.remove(listener);
    }
}
