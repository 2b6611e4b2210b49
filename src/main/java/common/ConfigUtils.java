package common;

import android.app.ActivityManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/**
 * Platform version and device feature checks.
 */
public final class ConfigUtils {

    private static Boolean virtualizerSupported;

    private ConfigUtils() {
    }

    public static boolean isAtLeastSdk(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * Android 6.0 (API 23) or later: runtime WRITE_SETTINGS grants and battery-optimisation
     * exemptions exist.
     */
    public static boolean isAtLeastM() {
        return isAtLeastSdk(Build.VERSION_CODES.M);
    }

    /**
     * Android 7.0 (API 24) or later: file:// URIs may not leave the app, so shares use
     * FileProvider.
     */
    public static boolean isNougatOrLater() {
        return isAtLeastSdk(Build.VERSION_CODES.N);
    }

    /**
     * Android 8.0 (API 26) or later: foreground-service pending intents and the
     * TYPE_APPLICATION_OVERLAY window type.
     */
    public static boolean isOreoOrLater() {
        return isAtLeastSdk(Build.VERSION_CODES.O);
    }

    /**
     * Android 10 (API 29) or later, where another app's files may be unreadable by path and are
     * opened through MediaStore URIs.
     */
    public static boolean useScopedStorage() {
        return isAtLeastSdk(Build.VERSION_CODES.Q);
    }

    /**
     * From Android 10 an app in the background cannot start the lock-screen activity without
     * the overlay permission, so the lock screen starts switched off there.
     */
    public static boolean isLockScreenDisabledByDefault() {
        return isAtLeastSdk(Build.VERSION_CODES.Q);
    }

    /**
     * Android 12 (API 31) or later, where the player notification uses the system media style by
     * default and the old custom layout is an option.
     */
    public static boolean isNotificationStyleSupported() {
        return isAtLeastSdk(Build.VERSION_CODES.S);
    }

    /**
     * Android 13 (API 33) or later, where posting notifications needs POST_NOTIFICATIONS.
     */
    public static boolean needNotificationPermission() {
        return isAtLeastSdk(Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * Android 12 (API 31) or later, where Bluetooth connections need BLUETOOTH_CONNECT.
     */
    public static boolean isBluetoothPermissionRequired() {
        return isAtLeastSdk(Build.VERSION_CODES.S);
    }

    /**
     * Android 12 (API 31) or later, where an overlay window lets touches through to the windows
     * below only while its alpha is at most 0.8, so the locked lyric strip is made translucent.
     */
    public static boolean isAlphaSupported() {
        return isAtLeastSdk(Build.VERSION_CODES.S);
    }

    /**
     * Android 8.0 (API 26) or later, where the system itself ducks or pauses players when
     * another app takes audio focus, which the simultaneous-play tip explains.
     */
    public static boolean supportsSimultaneousPlay() {
        return isAtLeastSdk(Build.VERSION_CODES.O);
    }

    /**
     * Android 9 (API 28) or later, where a new bass boost, virtualizer or reverb on a session can
     * stay silent until one instance has been enabled and released; callers then open and close
     * a throwaway instance first.
     */
    public static boolean needsWorkaround() {
        return isAtLeastSdk(Build.VERSION_CODES.P);
    }

    /**
     * True when the device offers a virtualizer effect, which the 3D effects use; without it
     * they fall back to panning the channel volumes. The device is asked once.
     */
    public static synchronized boolean isSupported() {
        if (virtualizerSupported == null) {
            virtualizerSupported = queryVirtualizer();
        }
        return virtualizerSupported;
    }

    private static boolean queryVirtualizer() {
        if (!isAtLeastSdk(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return false;
        }
        try {
            AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
            if (descriptors != null) {
                for (AudioEffect.Descriptor descriptor : descriptors) {
                    if (AudioEffect.EFFECT_TYPE_VIRTUALIZER.equals(descriptor.type)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error("ConfigUtils", e);
        }
        return false;
    }

    /**
     * True while one of the app's activities is in the foreground. A foreground service alone
     * does not count.
     */
    public static boolean isAppForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * True while the user lets the app post notifications.
     */
    public static boolean isNotificationAllowed() {
        return NotificationManagerCompat.from(AppContext.getInstance().getContext()).areNotificationsEnabled();
    }
}
