package insets;

import android.view.View;
import android.view.WindowInsets;

/**
 * Passes the insets on to one view, so a view deeper in the layout can fit the system bars
 * itself.
 */
public class ViewWrapper implements InsetsListener {

    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    @Override
    public void onInsetsChanged(WindowInsets insets) {
        if (view != null) {
            view.dispatchApplyWindowInsets(insets);
        }
    }
}
