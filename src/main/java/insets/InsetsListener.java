package insets;

import android.view.WindowInsets;

/**
 * Gets the window insets a layout receives.
 */
public interface InsetsListener {

    void onInsetsChanged(WindowInsets insets);
}
