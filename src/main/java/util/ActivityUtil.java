package util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up of full-screen activities.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Shows the activity full screen, with the status bar hidden, for screens that draw their own
     * top edge (the lock screen with its clock, drive mode). Call it before the content is set.
     */
    public static void prepareActivity(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
