/*
 * Registers views for inset handling. findViews resolves ids through the hosting Activity when the
 * view's context is one, and otherwise searches within the view itself. registerViews then adds a
 * ViewWrapper listener for each view, but only when the parent is a ViewRegistry; otherwise
 * nothing is registered.
 */
package app.util;

import android.app.Activity;
import android.view.View;

import insets.ViewRegistry;
import insets.ViewWrapper;

public class ViewUtils {

    public static void findViews(View view, int... ids) {
        View[] array = new View[ids.length];
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            for (int i = 0; i < ids.length; i++) {
                array[i] = activity.findViewById(ids[i]);
            }
        } else {
            for (int i = 0; i < ids.length; i++) {
                array[i] = view.findViewById(ids[i]);
            }
        }
        registerViews(view, array);
    }

    public static void registerViews(View parent, View... views) {
        if (parent instanceof ViewRegistry) {
            ViewRegistry registry = (ViewRegistry) parent;
            for (View view : views) {
                registry.addInsetsListener(new ViewWrapper(view));
            }
        }
    }
}
