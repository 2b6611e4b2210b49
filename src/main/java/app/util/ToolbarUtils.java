/*
 * Styles a Toolbar's title and descendants to match a SkinConfig. getTitleTextView reaches the
 * Toolbar's private title view by reflection. autoSizeTitle uses it on the next pre-draw to let
 * long titles wrap to two lines and shrink slightly. applyThemeWithFilter sets the title colors at
 * once and defers the rest to applyThemeToChildren. That method mutates the menu icons, then walks
 * the view tree breadth-first, passing tagged views to SkinManager and coloring untagged image and
 * text views itself.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.reflect.Field;
import java.util.LinkedList;

import skin.SkinConfig;
import skin.SkinManager;
import common.AppLog;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

public class ToolbarUtils {

    /**
     * Returns null when the field is unset or missing from the Toolbar class at runtime. Any
     * reflection failure is logged rather than thrown.
     */
    public static AppCompatTextView getTitleTextView(Toolbar toolbar) {
        try {
            Field field = Toolbar.class.getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            Object titleView = field.get(toolbar);
            if (titleView != null) {
                return (AppCompatTextView) titleView;
            }
        } catch (Exception e) {
            AppLog.error("ToolbarUtils", e);
        }
        return null;
    }

    /**
     * Defers the work to a pre-draw listener, so it runs just before the next draw, after layout.
     */
    public static void autoSizeTitle(final Toolbar toolbar) {
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this a one-time adjustment; otherwise every
                // frame would reapply the auto-size settings.
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);

                TextView titleTextView = getTitleTextView(toolbar);
                if (titleTextView != null) {
                    titleTextView.setSingleLine(false);
                    titleTextView.setMaxLines(2);
                    int maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(titleTextView);
                    // The auto-size maximum reports a value of zero or below when no maximum is
                    // configured, so the current text size becomes the upper bound.
                    if (maxTextSize <= 0) {
                        maxTextSize = (int) titleTextView.getTextSize();
                    }
                    int step = DensityUtil.dp2px(toolbar.getContext(), 2.0F);
                    try {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        // The title can shrink by at most one step, in half-step increments: with
                        // a 60 px maximum and a 6 px step, sizes run from 54 to 60 in 3 px steps.
                        // An invalid range, such as a zero step, makes the platform throw, and the
                        // catch logs it.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView, maxTextSize - step, maxTextSize, step / 2, 0);
                        TextViewCompat.setLineHeight(titleTextView, (int) titleTextView.getTextSize());
                    } catch (Exception e) {
                        AppLog.error("ToolbarUtils", e);
                    }
                }
                // cancel the current draw pass
                return false;
            }
        });
    }

    public static void applyTheme(Toolbar toolbar, SkinConfig skinConfig) {
        applyThemeWithFilter(toolbar, skinConfig, null);
    }

    /**
     * Title colors are applied immediately, while the children are themed in a task posted through
     * ViewUtil.post rather than right away.
     */
    public static void applyThemeWithFilter(final Toolbar toolbar, final SkinConfig skinConfig, final ViewUtil.ViewFilter viewFilter) {
        toolbar.setTitleTextColor(skinConfig.getTextColor());
        toolbar.setSubtitleTextColor(skinConfig.getSecondaryTextColor());
        ViewUtil.post(toolbar, () -> applyThemeNow(toolbar, skinConfig, viewFilter));
    }

    private static void applyThemeNow(Toolbar toolbar, SkinConfig skinConfig, ViewUtil.ViewFilter viewFilter) {
        applyThemeToChildren(toolbar, skinConfig, viewFilter);
    }

    public static void applyThemeToChildren(Toolbar toolbar, SkinConfig skinConfig, ViewUtil.ViewFilter viewFilter) {
        tintMenuIcons(toolbar);
        LinkedList<ViewGroup> list = new LinkedList<>();
        list.add(toolbar);
        // This is a breadth-first walk in which the LinkedList acts as a queue, so each level is
        // themed before the next.
        while (!list.isEmpty()) {
            ViewGroup viewGroup = list.removeFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                Object tagObject = child.getTag();
                // An ignore tag excludes the view and everything below it, because the view is
                // never queued.
                if ("ignore".equals(tagObject)) {
                    continue;
                }
                boolean isGroup = child instanceof ViewGroup;
                // A filter that skips a group also cuts off that group's whole subtree, for the
                // same reason.
                if (viewFilter != null && viewFilter.shouldSkip(child, isGroup)) {
                    continue;
                }
                // Groups are queued before the tag check, so a tagged group is handed to
                // SkinManager and its children are still visited.
                if (isGroup) {
                    list.add((ViewGroup) child);
                }
                if (tagObject != null) {
                    SkinManager.getInstance().applySkin(child, skinConfig, null, tagObject);
                    continue;
                }
                // An untagged image view gets a selector background built from the background
                // color, plus a tint in the text color.
                if (child instanceof ImageView) {
                    ViewUtil.setBackground(child, ColorUtil.createIconSelector(0, skinConfig.getBackgroundColor()));
                    ImageViewCompat.setImageTintList((ImageView) child, ColorStateList.valueOf(skinConfig.getTextColor()));
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    if (child.isClickable()) {
                        // Clickable text gets an icon-style selector when it is empty and a
                        // regular selector when it has text.
                        ViewUtil.setBackground(child, (TextUtils.isEmpty(textView.getText()) ? ColorUtil.createIconSelector(0, skinConfig.getBackgroundColor()) : ColorUtil.createSelector(0, skinConfig.getBackgroundColor())));
                    }
                    // Only text views that have an ID are recolored; text views without one keep
                    // their own colors.
                    if (child.getId() != 0) {
                        textView.setTextColor(skinConfig.getTextColor());
                        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(skinConfig.getTextColor()));
                    }
                }
            }
        }
    }

    /**
     * Replaces each menu icon with its mutated copy. Later tint or color changes then affect only
     * this toolbar's icons, not drawables shared through the resource cache.
     */
    private static void tintMenuIcons(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int menuSize = menu.size();
            for (int i = 0; i < menuSize; i++) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable mutate = icon.mutate();
                    // mutate returns the same object when the drawable is already mutable, and in
                    // that case no setIcon call is needed.
                    if (icon != mutate) {
                        item.setIcon(mutate);
                    }
                }
            }
        }
    }

}
