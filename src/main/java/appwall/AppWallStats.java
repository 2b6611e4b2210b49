/*
 * Both reporting methods have empty bodies, so calls to them have no effect.
 */
package appwall;

import android.content.Context;

public class AppWallStats {

    public static void reportPage(Context context, int id, int type) {
    }

    public static void reportGift(Context context, String packageName, int type) {
    }

}
