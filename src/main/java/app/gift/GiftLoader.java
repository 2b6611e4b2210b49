/*
 * Runs gift loads on new background threads and reports progress through GiftLoadCallback on the
 * main thread. Type 0 is the local database load and type 1 the network load; loadFromNet and
 * loadFromServer both use type 1 and share netLoading, so neither starts while that flag is set.
 * Each load calls markLoading first, which sets its flag and posts onStateChanged, and
 * finishLoading last, which clears the flag and posts onDataLoaded with the result.
 */
package app.gift;

import android.text.TextUtils;
import android.util.Log;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import giftstore.GiftDatabase;
import giftstore.GiftStorage;

import common.MainThreadExecutor;

import giftsource.GiftRepository;

import debug.DebugLog;

import gift.GiftResult;

public class GiftLoader {
    /**
     * Set by the calling thread in markLoading and cleared by the worker thread in finishLoading;
     * volatile makes each side see the other's write.
     */
    private volatile boolean localLoading;
    private volatile boolean netLoading;
    /**
     * May be null; both posted runnables check it before use.
     */
    private GiftLoadCallback callback;

    public GiftLoader(GiftLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Any type other than 1 is treated as the local load.
     */
    private void markLoading(final int type) {
        if (type == 1) {
            netLoading = true;
        } else {
            localLoading = true;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onStateChanged(type);
                }
            }
        });
    }

    /**
     * The flag is cleared before the callback is posted, so a new load of the same type can start
     * before onDataLoaded for this one runs.
     */
    private void finishLoading(final int type, final GiftResult result) {
        if (type == 1) {
            netLoading = false;
        } else {
            localLoading = false;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onDataLoaded(type, result);
                }
            }
        });
    }

    public boolean isNetLoading() {
        return netLoading;
    }

    public void loadFromLocal() {
        if (DebugLog.isEnabled()) {
            Log.v("GiftLoadHelper", "loadFromLocal:");
        }
        // A second local load while one is in flight returns at once and produces no extra
        // callbacks.
        if (localLoading) {
            return;
        }
        markLoading(0);
        new Thread() {
            public void run() {
                GiftResult result = new GiftResult();
                GiftRepository.GiftLocalSource local = GiftRepository.getLocalSource();
                // Without a database the empty GiftResult is still delivered, so callers get
                // onDataLoaded either way.
                if (local.getDatabase() != null) {
                    GiftStorage.migrate(local.getDatabase(), local.getOpenHelper());
                    String version = GiftPrefs.getVersion();
                    if (DebugLog.isEnabled()) {
                        Log.i("GiftLoadHelper", "loadFromLocal version:" + version);
                    }
                    // getVersion falls back to "0", so this block is skipped only when an empty
                    // string was stored as the version.
                    if (!TextUtils.isEmpty(version)) {
                        List<GiftEntity> giftEntities = result.getEntities();
                        // Entities are appended to the result's own list, so they reach the
                        // callback inside the same result object.
                        giftEntities.addAll(GiftDatabase.getInstance().queryGifts(local.getDatabase(), version));
                        if (DebugLog.isEnabled()) {
                            Log.i("GiftLoadHelper", "loadFromLocal giftEntities:" + giftEntities.size());
                        }
                        // Saved per-gift display counters are applied to the result's configs only
                        // when gifts exist for this version.
                        if (!giftEntities.isEmpty()) {
                            GiftPrefs.restoreShowStates(result.getConfigs());
                        }
                    }
                }
                // Reached on every path through run, including a missing database or an empty
                // version.
                finishLoading(0, result);

            }
        }.start();
    }

    public void loadFromNet() {
        if (DebugLog.isEnabled()) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        if (netLoading) {
            return;
        }
        markLoading(1);
        new Thread() {
            public void run() {
                // The fetch runs on this worker thread, away from the main thread.
                GiftResult result = GiftRepository.fetchGifts();
                finishLoading(1, result);
            }
        }.start();
    }

    /**
     * Same flow as loadFromNet but fetches through fetchServerGifts; it logs the same
     * "loadFromNet:" text and shares netLoading, so it is skipped while either network load runs.
     */
    public void loadFromServer() {

        if (DebugLog.isEnabled()) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        if (netLoading) {
            return;
        }
        markLoading(1);
        new Thread() {
            public void run() {
                GiftResult result = GiftRepository.fetchServerGifts();
                finishLoading(1, result);
            }
        }.start();

    }
}
