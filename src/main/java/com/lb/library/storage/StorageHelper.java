/*
 * Lists the paths of mounted storage volumes and tells listeners when media is mounted, unmounted
 * or shared. Paths come from StorageManager methods looked up by reflection. Results are cached in
 * mountedPaths only while the broadcast receiver is registered, which happens once there is at
 * least one listener. The receiver empties the cache before notifying, so the next getStoragePaths
 * call queries the system again.
 */
package com.lb.library.storage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;

import storage.StorageListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import common.AppLog;
import common.AppContext;

public class StorageHelper {

    private final static List<String> mountedPaths = new ArrayList<String>(2);

    /**
     * Return the paths of all mounted volumes, with the primary external storage first.
     * <p>
     * The result is cached while a media broadcast receiver is registered.
     */
    public static List<String> getStoragePaths(Context context) {
        ArrayList<String> result;
        // Without a registered receiver nothing clears the cache on media changes, so every call
        // re-queries the system until a listener is added.
        if (mountedPaths.isEmpty() || receiver == null) {
            result = new ArrayList<String>();
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                // Any reflection or invocation failure is logged and keeps whatever mounted paths
                // were collected before it.
                Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
                String[] paths = (String[]) getVolumePaths.invoke(sm);
                if (paths != null) {
                    Method getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);
                    for (String path : paths) {
                        String state = (String) getVolumeState.invoke(sm, path);
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            result.add(path);
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.error("FileUtil", e);
            }
            String mainExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The primary storage is always returned first and appears once: with mounted volumes
            // [X, P] and primary P the result is [P, X], and an empty result becomes [P].
            if (result.isEmpty()) {
                result.add(mainExternalStorage);
            } else {
                result.remove(mainExternalStorage);
                result.add(0, mainExternalStorage);
            }
            mountedPaths.clear();
            mountedPaths.addAll(result);
        } else {
            // Callers get a copy, so changing the returned list does not touch the cache.
            result = new ArrayList<String>(mountedPaths);
        }
        return result;
    }

    /**
     * Non-null exactly while registered with the Application; its state is tied to the listener
     * count.
     */
    private static StorageBroadcastReceiver receiver;
    private static List<StorageListener> listeners = new ArrayList<StorageListener>();

    public static void addListener(StorageListener l) {
        // Duplicate listeners are ignored. If no Application is available yet, the listener is
        // still kept but no receiver is registered, so caching stays off.
        if (!listeners.contains(l)) {
            listeners.add(l);
            if (receiver == null) {
                Application application = AppContext.getInstance().getApplication();
                if (application != null) {
                    receiver = new StorageBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_MEDIA_SHARED);
                    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                    // Media broadcasts carry a file URI as data, and a filter that declares no
                    // scheme only matches intents without data.
                    filter.addDataScheme("file");
                    application.registerReceiver(receiver, filter);
                }
            }
        }
    }

    public static void removeListener(StorageListener l) {
        if (listeners.remove(l)) {
            // Unregisters only once the last listener is gone; if no Application is available, the
            // receiver stays registered.
            if (listeners.size() == 0 && receiver != null) {
                Application application = AppContext.getInstance().getApplication();
                if (application != null) {
                    application.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        }
    }

    public static class StorageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cache is cleared before listeners run, so a listener that calls getStoragePaths
            // gets fresh paths.
            mountedPaths.clear();
            for (StorageListener listener : listeners) {
                listener.onStorageChanged();
            }
        }
    }
}
