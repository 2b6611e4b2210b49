package folder;

import android.view.View;

/**
 * Hears taps on the rows of the folder browser; view is the row or the button in it that was
 * tapped.
 */
public interface DirectoryItemClickListener {
    void onItemClick(DirectoryItem item, View view);
}
