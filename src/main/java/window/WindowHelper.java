package window;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Remembers the screen orientation that floating window views were last built for, so they can be
 * rebuilt after a rotation.
 */
public class WindowHelper {

    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Records the current orientation; call it when the views are built.
     */
    public static void init(Context context) {
        orientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * True when configuration has another orientation than the one recorded by init.
     */
    public static boolean isOrientationChanged(Configuration configuration) {
        return configuration.orientation != orientation;
    }
}
