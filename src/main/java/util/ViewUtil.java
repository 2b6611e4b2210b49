package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * Null-safe view helpers: backgrounds, visibility and enabled states, layout direction and
 * running code once a view is laid out. Every method ignores a null view.
 */
public final class ViewUtil {

    /** Alpha of a view that setAlphaEnabled turned off. */
    private static final float DISABLED_ALPHA = 0.4f;

    /**
     * Decides which views a tree walk leaves out, together with their subtrees.
     */
    public interface ViewFilter {

        /**
         * True to skip view; isGroup tells whether it is a ViewGroup.
         */
        boolean shouldSkip(View view, boolean isGroup);
    }

    private ViewUtil() {
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            ViewCompat.setBackground(view, drawable);
        }
    }

    /**
     * Tints the view's current background with a single colour.
     */
    public static void tintBackground(View view, int color) {
        if (view != null) {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    /**
     * GONE when gone is true (the view leaves the layout), otherwise VISIBLE.
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * INVISIBLE when hidden is true (the view keeps its space), otherwise VISIBLE.
     */
    public static void setHidden(View view, boolean hidden) {
        if (view != null) {
            view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * Disables (disabled true) or enables the view and, for a group, every view inside it.
     */
    public static void setDisabled(View view, boolean disabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(!disabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setDisabled(group.getChildAt(i), disabled);
            }
        }
    }

    /**
     * Enables the view at full alpha, or disables it and fades it to show it is off.
     */
    public static void setAlphaEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
    }

    /**
     * True when the view is laid out right to left.
     */
    public static boolean isRtl(View view) {
        return view != null && ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Runs the action on the main thread after the view's pending work, e.g. its next layout.
     */
    public static void post(View view, Runnable action) {
        if (view != null) {
            view.post(action);
        }
    }

    /**
     * Runs the action now if the view is laid out with no layout pending, otherwise once, right
     * after its next layout, when its size is known.
     */
    public static void doOnLayout(View view, final Runnable action) {
        if (view == null) {
            return;
        }
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }

    /**
     * Takes the view out of its parent group, if it has one.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
