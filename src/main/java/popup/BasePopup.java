/*
 * Wraps a PopupWindow whose content is a FrameLayout container, into which the subclass's layout
 * is inflated either in the constructor or later through initView. Subclasses supply the layout id
 * and may override the size, focus, background, animation, gravity and offset hooks; show2 reads
 * these hooks once, on its first call, and then shows the window at the anchor. Closing through
 * the window runs onDismiss, which unregisters the popup and then calls onPopupDismissed, while
 * the static dismiss helpers clear the listener first and call onPopupDismissed themselves.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

import res.Styles;

import common.ListUtils;

/**
 * Base for popups built on a PopupWindow. Every instance is added to a shared registry when it is
 * constructed or shown and stays there until it is dismissed, so dismissAll and dismissForActivity can
 * reach it.
 */
public abstract class BasePopup<T extends BActivity> implements PopupWindow.OnDismissListener {

    protected T activity;
    protected FrameLayout container;
    protected PopupWindow popupWindow;
    /**
     * Shared list of popups across every subclass; register adds to it under a class-level lock.
     */
    private static final List<BasePopup> openPopups = new ArrayList<>();

    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected abstract int getLayoutId();

    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    protected boolean isFocusable() {
        return true;
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    protected int[] getLocationOffset(View anchor) {
        // The default places the popup at offset 0,0 from the gravity edge.
        return new int[]{0, 0};
    }

    protected int getAnimationStyle() {
        return Styles.popupAnimation;
    }

    public BasePopup(T activity, boolean init) {
        this.activity = activity;
        this.popupWindow = new PopupWindow(activity);
        this.container = new FrameLayout(activity);
        // Passing false defers inflation, so the container stays empty until the subclass calls
        // initView.
        if (init) {
            initView();
        }
        // Registration happens at construction as well as on show, so dismissAll also reaches
        // popups that were never shown.
        register(this);
    }

    protected void initView() {
        // Inflates against the container for layout params without attaching, then adds the view
        // explicitly before the onViewCreated hook runs.
        View container = createView(activity.getLayoutInflater(), this.container);
        this.container.addView(container);
        onViewCreated(container);
    }

    protected void onViewCreated(View view) {
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Set on the first show2, so values returned by the size and style hooks after that are not
     * applied again.
     */
    protected boolean initialized = false;

    public void show2(View anchor) {
        if (!initialized) {
            initialized = true;
            popupWindow.setContentView(container);
            popupWindow.setWidth(getWidth());
            popupWindow.setHeight(getHeight());
            popupWindow.setFocusable(isFocusable());
            popupWindow.setOutsideTouchable(isOutsideTouchable());
            popupWindow.setBackgroundDrawable(getBackgroundDrawable());
            popupWindow.setAnimationStyle(getAnimationStyle());
            // The window's dismiss listener is set only here, so dismissing a popup that was never
            // shown does not reach onDismiss.
            popupWindow.setOnDismissListener(this);
        }
        // Registered again because the previous onDismiss removed this popup from the list.
        register(this);
        showAtLocation(anchor);
    }

    protected void showAtLocation(View anchor) {
        // Index 0 is the x offset and index 1 the y offset, both measured from the gravity edges
        // in pixels.
        int[] location = getLocationOffset(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    protected void onPopupDismissed() {
    }

    @Override
    public final void onDismiss() {
        // Removes by identity, so another popup that is equal but not the same object stays
        // listed.
        ListUtils.removeIf(openPopups, new ListUtils.Condition<BasePopup>() {
            public boolean test(BasePopup basePopup) {
                return basePopup == BasePopup.this;
            }
        });
        onPopupDismissed();
    }

    public static synchronized void register(BasePopup basePopup) {
        // The check stops the construction call and each later show2 from adding duplicate
        // entries.
        if (!openPopups.contains(basePopup)) {
            openPopups.add(basePopup);
        }
    }

    public static void dismissAll() {
        ListUtils.removeIf(openPopups, new ListUtils.Condition<BasePopup>() {
            public boolean test(BasePopup basePopup) {
                if (basePopup != null) {
                    try {
                        // The listener is cleared so onDismiss does not run and remove entries
                        // from the list while it is being filtered; the hook is called directly
                        // instead.
                        basePopup.popupWindow.setOnDismissListener(null);
                        basePopup.popupWindow.dismiss();
                        basePopup.onPopupDismissed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true removes every entry, including null ones and popups whose dismiss
                // threw.
                return true;
            }
        });
    }

    public static void dismissForActivity(final Activity activity) {
        ListUtils.removeIf(openPopups, new ListUtils.Condition<BasePopup>() {
            public boolean test(BasePopup basePopup) {
                // Only popups created with this exact activity instance are closed and removed;
                // all others stay listed.
                if (basePopup == null || basePopup.activity != activity) {
                    return false;
                }
                try {
                    basePopup.popupWindow.setOnDismissListener(null);
                    basePopup.popupWindow.dismiss();
                    basePopup.onPopupDismissed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }
}
