/*
 * Helpers for screens built on a CoordinatorLayout. findAppBarLayout climbs from a view to the
 * nearest CoordinatorLayout and returns its AppBarLayout child. setDragEnabled switches drag
 * scrolling on or off for each child's behavior. It posts that work to the layout's message queue,
 * so the change happens after the current frame's work rather than at call time.
 */
package app.view.coordinator;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.view.behavior.DragViewBehavior;
import com.prisario.music.view.behavior.FixScrollingFooterBehavior;

public class CoordinatorUtils {
    // Looks up to five parents for a CoordinatorLayout and returns its AppBarLayout child
    public static AppBarLayout findAppBarLayout(View view) {
        ViewGroup viewGroup;
        ViewParent parent = view.getParent();
        // i counts the levels already climbed: the direct parent is checked with i = 0 and the
        // fifth with i = 4, and the loop stops at i = 5.
        int i = 0;
        while (true) {
            if (i >= 5 || parent == null) {
                viewGroup = null;
                break;
            } else if (parent instanceof CoordinatorLayout) {
                viewGroup = (CoordinatorLayout) parent;
                break;
            } else {
                parent = parent.getParent();
                i++;
            }
        }
        // Only direct children of the nearest coordinator are scanned, and the first AppBarLayout
        // in child order wins. If that coordinator has none, the result is null, even if a
        // coordinator further up has one.
        if (viewGroup != null) {
            for (int i2 = 0; i2 < viewGroup.getChildCount(); i2++) {
                View childAt = viewGroup.getChildAt(i2);
                if (childAt instanceof AppBarLayout) {
                    return (AppBarLayout) childAt;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Each child is handled by its behavior type; children with any other behavior, or none, are
     * left alone.
     */
    private static void applyDragEnable(CoordinatorLayout coordinatorLayout, boolean enabled) {
        for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
            View childAt = coordinatorLayout.getChildAt(i);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) childAt.getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                ((AppBarLayout.Behavior) behavior).setDragCallback(enabled ? null : new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });
            } else if (behavior instanceof DragViewBehavior) {
                ((DragViewBehavior) behavior).setDragEnable(enabled);
            } else if (behavior instanceof FixScrollingFooterBehavior) {
                ((FixScrollingFooterBehavior) behavior).setDragEnable(enabled);
            } else if (behavior instanceof AppBarLayout.ScrollingViewBehavior) {
                // A scrolling child's behavior is swapped for a DragViewBehavior carrying the
                // flag. The swap is permanent, so later calls reach that child through the
                // DragViewBehavior branch instead.
                DragViewBehavior dragViewBehavior = new DragViewBehavior();
                dragViewBehavior.setDragEnable(enabled);
                layoutParams.setBehavior(dragViewBehavior);
            }
            // When dragging is turned off, the app bar is fully expanded without animation, so it
            // cannot stay collapsed while dragging is locked.
            if (!enabled && (childAt instanceof AppBarLayout)) {
                ((AppBarLayout) childAt).setExpanded(true, false);
            }
        }
    }

    public static void setDragEnabled(final CoordinatorLayout coordinatorLayout, final boolean enabled) {
        // A null layout is ignored, so callers can pass the result of a lookup that found nothing.
        if (coordinatorLayout == null) {
            return;
        }
        coordinatorLayout.post(new Runnable() {
            @Override
            public void run() {
                CoordinatorUtils.applyDragEnable(coordinatorLayout, enabled);
            }
        });
    }
}
