/*
 * A lazily created singleton listens for screen-on broadcasts while the lock-screen preference is
 * on. On each broadcast it refreshes the playback notification if notifications are allowed and
 * the service is running. It also opens LockActivity once setLockOnScreenOn(true) has been called.
 * start re-registers the receiver on the application context so a changed preference takes effect,
 * then dispatches a LockScreenEvent.
 */
package music.controller;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.datamodel.LockScreenEvent;

import app.util.MusicPreferences;

import com.prisario.music.activity.LockActivity;
import com.prisario.music.service.MusicPlayService;

import common.AppContext;
import common.ConfigUtils;

public class ScreenOnLockManager {
    private static ScreenOnLockManager instance;
    private boolean lockOnScreenOn = false;
    private ScreenOnReceiver receiver;


    public static ScreenOnLockManager getInstance() {
        if (instance == null) {
            synchronized (ScreenOnLockManager.class) {
                if (instance == null) {
                    instance = new ScreenOnLockManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unregistering first lets register check the preference afresh; the event is dispatched even
     * when no application is available.
     */
    public void start() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null) {
            unregister(application);
            register(application);
        }
        AudioController.getInstance().dispatchEvent(new LockScreenEvent());
    }

    /**
     * Holds at most one receiver: a call while one is registered does nothing, and nothing
     * registers while the lock-screen preference is off.
     */
    public void register(Context context) {
        if (MusicPreferences.getInstance().isLockScreen() && receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            receiver = new ScreenOnReceiver();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public void setLockOnScreenOn(boolean b) {
        lockOnScreenOn = b;
    }

    /**
     * Needs the same context used in register; receiver is cleared so a later register can create
     * a new one.
     */
    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private final class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Application mainApplication = AppContext.getInstance().getApplication();
            if (mainApplication == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (ConfigUtils.isNotificationAllowed() && MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(mainApplication, "ACTION_UPDATE_NOTIFICATION");
                }
                // lockOnScreenOn is read on every screen-on, so setLockOnScreenOn takes effect
                // without re-registering.
                if (lockOnScreenOn) {
                    LockActivity.start(context);
                }
            }
        }
    }
}
