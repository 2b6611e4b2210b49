/*
 * Holds the gift list shown by the app wall and decides when to reload it. GiftLoader does the
 * loading and reports back through onStateChanged and onDataLoaded. Non-empty results are copied
 * into the shared GiftResult, and the GiftListenerHub is told. The loaded flag, switched by
 * setAppWallEnable, gates all of this. While it is false, loads are not requested, results are
 * dropped and queries see an empty list.
 */
package appwall;

import android.util.Log;

import app.gift.GiftListenerHub;
import app.gift.GiftLoadCallback;
import app.gift.GiftLoader;
import app.gift.GiftPrefs;

import com.prisario.appwall.GiftEntity;

import gift.GiftResult;

import java.util.ArrayList;
import java.util.List;

import poster.PosterLoader;
import giftquery.GiftQuery;
import giftquery.InstalledGiftFilter;
import giftquery.PosterGiftQuery;
import app.util.AppUtils;
import debug.DebugLog;

/**
 * 描述:广告数据加载
 */
public class AppWallDataSource implements GiftLoadCallback {

    private final GiftListenerHub repository;
    private final GiftLoader updater;
    private final GiftResult gifts = new GiftResult();
    /**
     * True while the app wall is enabled through setAppWallEnable.
     */
    private boolean loaded;

    public interface UpdateListener {
        void onUpdateStart();

        void onUpdateFinish();
    }

    public interface GiftStateListener {
        void onGiftStateChanged();
    }

    public AppWallDataSource(GiftListenerHub repository) {
        this.repository = repository;
        updater = new GiftLoader(this);
    }

    @Override
    public void onStateChanged(int state) {
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "onGiftLoadBegin:" + state);
        }
        // Only state 1 causes a refresh notification; any other state is just logged.
        if (state == 1) {
            repository.notifyRefresh();
        }
    }

    @Override
    public void onDataLoaded(int state, GiftResult gifts) {
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "onGiftLoadEnd from:" + state + " giftResult:" + (gifts == null ? "null" : gifts.toString()));
        }
        // Results that arrive while disabled are dropped, and null results are ignored. An empty
        // result in state 0 calls checkUpdate. checkUpdate fetches from the network when the
        // stored list is empty or the interval has passed.
        if (loaded) {
            if (gifts != null) {
                if (gifts.isEmpty()) {
                    if (state == 0) {
                        checkUpdate();
                    }
                } else {
                    // Posters are prefetched before the entries are copied in and listeners are
                    // notified.
                    gifts.prefetchGifts();
                    this.gifts.copyFrom(gifts);
                    repository.notifyLoaded();
                }
            }
        }
        // State 1 sends the update notification whether or not the result was used.
        if (state == 1) {
            repository.notifyUpdate();
        }
    }

    /**
     * Skipped while a network load runs. The entities are copied on the calling thread, so the
     * executor filters a fixed snapshot. Listeners are notified only if the filter returns
     * something.
     */
    public void checkGiftInstallState() {
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + isNetTaskRunning());
        }
        if (!isNetTaskRunning()) {
            final List<GiftEntity> installed = new ArrayList<>(gifts.getEntities());
            AppUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (!new InstalledGiftFilter().filter(installed).isEmpty()) {
                        repository.notifyLoaded();
                    }
                }
            });
        }
    }

    /**
     * Loads when the stored list is empty or the time since the last load exceeds the sub
     * interval. Example: with a sub interval of 3600000 and a last load 4000000 ms ago, a network
     * load is requested.
     */
    public void checkSubUpdate() {
        if (!loaded) {
            return;
        }
        boolean requestUpdate = gifts.isEmpty();
        if (!requestUpdate) {
            requestUpdate = System.currentTimeMillis() - GiftPrefs.getLastTime() > GiftPrefs.getSubInterval();
        }
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "checkSubUpdate requestUpdate:" + requestUpdate);
        }
        if (requestUpdate) {
            updater.loadFromNet();
        }
    }

    /**
     * Follows the same rule as checkSubUpdate but uses the regular interval.
     */
    public void checkUpdate() {
        if (!loaded) {
            return;
        }
        boolean requestUpdate = gifts.isEmpty();
        if (!requestUpdate) {
            requestUpdate = System.currentTimeMillis() - GiftPrefs.getLastTime() > GiftPrefs.getInterval();
        }
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "checkUpdate requestUpdate:" + requestUpdate);
        }
        if (requestUpdate) {
            updater.loadFromNet();
        }
    }

    /**
     * While disabled, the query runs on a new empty list instead of the stored entities.
     */
    public <T> T queryGifts(GiftQuery<T> filter) {
        return filter.query(loaded ? gifts.getEntities() : new ArrayList<GiftEntity>(0));
    }

    public GiftListenerHub getRepository() {
        return repository;
    }

    public int getGiftCount() {
        return gifts.countVisible();
    }

    public boolean isNetTaskRunning() {
        return updater.isNetLoading();
    }

    public void onGiftInstallStateChanged(String packageName, boolean installed) {
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
        }
        // Listeners hear about it only when setEntityEnabled returns true.
        if (gifts.setEntityEnabled(packageName, installed)) {
            repository.notifyLoaded();
        }
    }

    /**
     * Preloads the poster of each gift that PosterGiftQuery selects around the current one; while
     * disabled, the query sees no gifts.
     */
    public void preloadNextGiftPoster(GiftEntity current, boolean next) {
        if (DebugLog.isEnabled()) {
            Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + next);
        }
        List<GiftEntity> nextList = queryGifts(new PosterGiftQuery(current, next));
        for (GiftEntity gift : nextList) {
            PosterLoader.preload(gift.getPoster());
        }
    }

    /**
     * Disabling clears the list and notifies, so listeners see it empty. Enabling starts a load
     * from local data. A repeated value does neither.
     */
    public void setAppWallEnable(boolean visible) {
        if (loaded != visible) {
            loaded = visible;
            if (!loaded) {
                gifts.clear();
                repository.notifyLoaded();
            } else {
                if (DebugLog.isEnabled()) {
                    Log.e("DataSource", "setAppWallEnable loadFromLocal");
                }
                updater.loadFromLocal();
            }
        }
        loaded = visible;
    }

    /**
     * Asks the loader for a server load only while enabled.
     */
    public void refreshIfEnabled() {
        if (!loaded) {
            return;
        }
        updater.loadFromServer();
    }
}
