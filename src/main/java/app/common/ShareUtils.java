package app.common;

import android.app.Activity;
import android.content.Intent;

import media.plus.music.musicplayer.R;

/**
 * Sharing the app itself.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /**
     * Offers the app's name and store link to any app that sends text.
     */
    public static void shareApp(Activity activity) {
        String text = activity.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id="
                + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
