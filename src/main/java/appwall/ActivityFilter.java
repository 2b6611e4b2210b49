/*
 * A one-method test deciding whether an Activity is accepted.
 */
package appwall;

import android.app.Activity;

public interface ActivityFilter {
    boolean accept(Activity activity);
}
