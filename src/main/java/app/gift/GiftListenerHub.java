/*
 * Fans out gift events to three listener lists: gift-state listeners, click listeners, and update
 * listeners that receive both refresh and update calls. Each add method skips a listener already
 * present, so registering twice still yields one callback per event. Every notify method delivers
 * on the main thread: called from another thread, it posts itself to MainThreadExecutor and
 * repeats the same call there. The lists are plain ArrayLists shared by all these methods.
 */
package app.gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import appwall.AppWallDataSource;

import giftevent.GiftClickListener;

import common.MainThreadExecutor;

import app.util.AppUtils;

public class GiftListenerHub {
    private final List<AppWallDataSource.GiftStateListener> loadListeners = new ArrayList<>();
    private final List<AppWallDataSource.UpdateListener> refreshListeners = new ArrayList<>();
    private final List<GiftClickListener> giftListeners = new ArrayList<>();

    public void addLoadListener(final AppWallDataSource.GiftStateListener listener) {
        // The contains check keeps each listener once; a null listener can also be stored once,
        // which is why the notify loops skip nulls.
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void addGiftListener(final GiftClickListener listener) {
        if (!giftListeners.contains(listener)) {
            giftListeners.add(listener);
        }
    }

    public void addRefreshListener(final AppWallDataSource.UpdateListener listener) {
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public void notifyLoaded() {
        if (AppUtils.isMainThread()) {
            // The for-each iterator throws ConcurrentModificationException if a callback adds or
            // removes a load listener during this loop.
            for (AppWallDataSource.GiftStateListener listener : loadListeners) {
                if (listener != null) {
                    listener.onGiftStateChanged();
                }
            }
            return;
        }
        // Off the main thread, re-enter this method from a posted Runnable; there the isMainThread
        // check passes and the loop above runs.
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
                notifyLoaded();
            }
        });
    }

    public void notifyGiftClicked(final GiftEntity entity) {
        if (AppUtils.isMainThread()) {
            for (GiftClickListener listener : giftListeners) {
                if (listener != null) {
                    listener.onGiftClicked(entity);
                }
            }
            return;
        }
        // The entity is final so the posted retry delivers the same gift.
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
                notifyGiftClicked(entity);
            }
        });
    }

    public void notifyRefresh() {
        if (AppUtils.isMainThread()) {
            // Shares refreshListeners with notifyUpdate; the two differ only in calling onRefresh
            // versus onUpdate.
            for (AppWallDataSource.UpdateListener listener : refreshListeners) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
                notifyRefresh();
            }
        });
    }

    public void notifyUpdate() {
        if (AppUtils.isMainThread()) {
            for (AppWallDataSource.UpdateListener listener : refreshListeners) {
                if (listener != null) {
                    listener.onUpdate();
                }
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
                notifyUpdate();
            }
        });
    }

    public void removeLoadListener(final AppWallDataSource.GiftStateListener listener) {
        loadListeners.remove(listener);
    }

    public void removeGiftListener(final GiftClickListener listener) {
        giftListeners.remove(listener);
    }

    public void removeRefreshListener(final AppWallDataSource.UpdateListener listener) {
        refreshListeners.remove(listener);
    }
}
