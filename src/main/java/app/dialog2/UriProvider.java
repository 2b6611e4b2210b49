/*
 * Contract for a source that offers a title and builds a Uri from an int argument.
 */
package app.dialog2;

import android.net.Uri;

public interface UriProvider {
    String getTitle();
    Uri getUri(int arg1);
}
