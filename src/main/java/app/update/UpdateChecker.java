package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.MusicPreferences;

/**
 * Update checks go through the app's store page, which shows whether a newer version exists. The
 * installed version counts as checked once its store page was opened; the reminder setting is kept
 * beside it.
 */
public class UpdateChecker {

    private static final String KEY_HIDE_REMINDER = "preference_hide_update_reminder";
    private static final String KEY_CHECKED_VERSION = "preference_update_checked_version";

    private static final UpdateChecker INSTANCE = new UpdateChecker();

    private final List<UpdateListener> listeners = new ArrayList<>();

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    public boolean isHideReminder() {
        return MusicPreferences.getInstance().getBoolean(KEY_HIDE_REMINDER, false);
    }

    public void setHideReminder(boolean hide) {
        MusicPreferences.getInstance().putBoolean(KEY_HIDE_REMINDER, hide);
    }

    /**
     * Keeps the listener while the activity lives and tells it at once when the installed version
     * was already checked.
     */
    public void addListener(Activity activity, final UpdateListener listener) {
        listeners.add(listener);
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        listeners.remove(listener);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        if (isChecked(activity)) {
            listener.onUpdateChecked(new UpdateResult(true));
        }
    }

    /**
     * Opens the app's store page. When it opened, the installed version counts as checked and the
     * listeners are told.
     */
    public void checkUpdate(Activity activity) {
        if (!AppUtils.openMarket(activity, activity.getPackageName())) {
            return;
        }
        MusicPreferences.getInstance().putLong(KEY_CHECKED_VERSION, getVersionCode(activity));
        UpdateResult result = new UpdateResult(true);
        for (UpdateListener listener : new ArrayList<>(listeners)) {
            listener.onUpdateChecked(result);
        }
    }

    private boolean isChecked(Context context) {
        long version = getVersionCode(context);
        return version > 0 && MusicPreferences.getInstance().getLong(KEY_CHECKED_VERSION, 0) == version;
    }

    private static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
