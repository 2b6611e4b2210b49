package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import app.util.MusicPreferences;

import common.AppContext;

/**
 * The app's language: the system locale, or English while the "use English" setting
 * (MusicPreferences.isUseEnglish) is on. Activities read their resources through wrap(), and one
 * that comes back after the setting changed is recreated in the new language.
 */
public class LocaleHelper {

    /**
     * The setting each living activity was created with.
     */
    private static final Map<Activity, Boolean> CREATED_ENGLISH = new WeakHashMap<>();

    /**
     * The base context in the app's language; the system's is kept as it is.
     */
    public static Context wrap(Context base) {
        if (!isUseEnglish()) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        return base.createConfigurationContext(config);
    }

    /**
     * Remembers the language the activity is created in.
     */
    public static void init(Activity activity, Bundle savedInstanceState) {
        CREATED_ENGLISH.put(activity, isUseEnglish());
    }

    /**
     * Recreates the activity when the setting changed while it was in the background.
     */
    public static void onResumed(Activity activity) {
        Boolean english = CREATED_ENGLISH.get(activity);
        if (english != null && english != isUseEnglish()) {
            CREATED_ENGLISH.remove(activity);
            activity.recreate();
        }
    }

    public static void release(Activity activity) {
        CREATED_ENGLISH.remove(activity);
    }

    /**
     * A configuration change keeps the app's language: English replaces the new locale while the
     * setting is on; otherwise the configuration is returned as it is.
     */
    public static Configuration updateConfiguration(Context context, Configuration newConfig) {
        if (!isUseEnglish()) {
            return newConfig;
        }
        Configuration config = new Configuration(newConfig);
        config.setLocale(Locale.ENGLISH);
        return config;
    }

    /**
     * False until the application is bound, as the setting cannot be read before.
     */
    private static boolean isUseEnglish() {
        return AppContext.getInstance().getApplication() != null && MusicPreferences.getInstance().isUseEnglish();
    }
}
