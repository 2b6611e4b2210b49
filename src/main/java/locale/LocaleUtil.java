package locale;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import common.AppContext;

/**
 * The language the app shows its texts in.
 */
public class LocaleUtil {

    /**
     * The locale of the app's resources, or the default locale before the app is set up.
     */
    public static Locale currentLocale() {
        if (AppContext.getInstance().getContext() == null) {
            return Locale.getDefault();
        }
        Configuration configuration = AppContext.getInstance().getContext().getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
