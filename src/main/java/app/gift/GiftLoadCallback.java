/*
 * Receives GiftLoader progress: a load of the given type started, or finished with a result.
 */
package app.gift;

import gift.GiftResult;

public interface GiftLoadCallback {
    void onStateChanged(int state);

    void onDataLoaded(int type, GiftResult result);
}
