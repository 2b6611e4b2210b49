/*
 * FrameLayout that listens to changes in its own children and asks for window insets to be
 * dispatched again whenever a child is added. This lets views added later, such as fragment
 * content, receive insets. requestApplyInsets exists from API 20, which is why the version is
 * checked.
 */
package com.prisario.music.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FragmentFrameLayout extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {

    public FragmentFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnHierarchyChangeListener(this);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            requestApplyInsets();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
