package lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store page links: a market:// details link that a store app opens, with the web page as the
 * fallback where no store app is installed.
 */
public class MarketUtils {

    /**
     * The store details link of the package.
     */
    public static Uri buildDetailsUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    /**
     * Opens the link in a store app, or the store's web page in a browser when none is
     * installed. Returns false when neither can be opened.
     */
    public static boolean openUri(Context context, Uri uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + uri.getQueryParameter("id"))));
                return true;
            } catch (ActivityNotFoundException e2) {
                return false;
            }
        }
    }
}
