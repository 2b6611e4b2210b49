/*
 * Holds per-side flags for which system bar insets a layout keeps, plus its insets listeners.
 * applyPadding zeroes sides of a Rect according to the flags, and dispatchWindowInsets gives each
 * listener its own copy of the insets.
 */
package com.lb.library.translucent;

import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;

import insets.InsetsListener;

import java.util.ArrayList;
import java.util.List;

public class TranslucentBarPolicy {
    boolean statusBarPadding;
    boolean navigationBarPadding;
    boolean navigationBarPaddingLeft;
    boolean navigationBarPaddingRight;
    boolean navigationBarPaddingBottom;
    final List<InsetsListener> listeners = new ArrayList<>();

    public TranslucentBarPolicy() {
        this.statusBarPadding = false;
        // Acts as a master switch: when false, left, right and bottom are zeroed whatever the
        // per-side flags say.
        this.navigationBarPadding = true;
        this.navigationBarPaddingLeft = true;
        this.navigationBarPaddingRight = true;
        this.navigationBarPaddingBottom = true;
    }

    public void addListener(InsetsListener windowInsetsListener) {
        if (windowInsetsListener != null && !listeners.contains(windowInsetsListener)) {
            listeners.add(windowInsetsListener);
        }
    }

    /**
     * The left and right flags follow layout direction: in RTL the left flag clears rect.right.
     * For example, an LTR rect (0,24,0,48) with defaults becomes (0,0,0,48).
     */
    void applyPadding(Rect rect, boolean rtl) {
        if (!this.statusBarPadding) {
            rect.top = 0;
        }

        if (!this.navigationBarPadding || !this.navigationBarPaddingLeft) {
            if (rtl) {
                rect.right = 0;
            } else {
                rect.left = 0;
            }
        }

        if (!this.navigationBarPadding || !this.navigationBarPaddingRight) {
            if (rtl) {
                rect.left = 0;
            } else {
                rect.right = 0;
            }
        }

        if (!this.navigationBarPadding || !this.navigationBarPaddingBottom) {
            rect.bottom = 0;
        }

    }

    public void dispatchWindowInsets(WindowInsets insets) {
        // WindowInsets exists only from API 20, so no listener is called on older releases.
        if (Build.VERSION.SDK_INT >= 20) {
            for (InsetsListener windowInsetsListener : listeners) {
                // A new WindowInsets is built for each listener, so one listener's handling does
                // not carry over to the next.
                windowInsetsListener.onInsetsChanged(new WindowInsets(insets));
            }
        }
    }
}
