package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard for an input view.
 */
public final class KeyboardHelper {

    /**
     * Wait before opening, so a view that is just being shown (often in a new dialog window)
     * has its window focused first.
     */
    private static final long SHOW_DELAY = 200;

    private KeyboardHelper() {
    }

    /**
     * Focuses the view and opens the keyboard for it shortly after. The view may still be
     * detached: the request runs once it is in a window.
     */
    public static void showSoftInput(final View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, SHOW_DELAY);
    }

    /**
     * Closes the keyboard of the view's window; with no view, that of the activity's focused
     * view.
     */
    public static void hideSoftInput(View view, Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
