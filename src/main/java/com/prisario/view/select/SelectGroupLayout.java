/*
 * LinearLayout that finds its selectable item views among its descendants and hands them to a
 * ButtonGroupHelper, which tracks the selection. Setting the ViewFilter stores it in both the
 * helper and this view, then rescans the tree. The item list only changes when updateItemViews
 * runs, so children added later need a call to it.
 */
package com.prisario.view.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import selection.ButtonGroupHelper;
import selection.ViewFilter;

public class SelectGroupLayout extends LinearLayout {

    private final ButtonGroupHelper itemManager;
    private ViewFilter selectItemCallback;

    public SelectGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemManager = new ButtonGroupHelper();
    }

    public SelectGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemManager = new ButtonGroupHelper();
    }

    // Recursively collects the views accepted by the callback; accepted groups are not descended into.
    private void collectItemViews(ViewGroup viewGroup, List<View> viewList, ViewFilter callback) {
        int n = viewGroup.getChildCount();
        for (int i = 0; i < n; i++) {
            View view = viewGroup.getChildAt(i);
            if (callback.accept(view)) {
                viewList.add(view);
            } else if (view instanceof ViewGroup) {
                collectItemViews((ViewGroup) view, viewList, callback);
            }
        }
    }

    public void updateItemViews() {
        ArrayList<View> selectItems = new ArrayList<>();
        if (selectItemCallback != null) {
            // With no filter set, an empty list is handed over, clearing any earlier items.
            collectItemViews(this, selectItems, selectItemCallback);
        }
        itemManager.setItemViews(selectItems);
    }

    public List<View> getItemViews() {
        return itemManager.getItemViews();
    }

    public int getSelectedIndex() {
        return itemManager.getSelectedIndex();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the XML children exist. Until a filter is set this only passes an empty list.
        updateItemViews();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the collected items are toggled, not every descendant.
        for (View view : itemManager.getItemViews()) {
            view.setEnabled(enabled);
        }
    }

    public void setSelectItemCallback(ViewFilter selectItemCallback) {
        // The helper gets the filter before the rescan below hands it the new items.
        itemManager.setSelectItemCallback(selectItemCallback);
        this.selectItemCallback = selectItemCallback;
        updateItemViews();
    }

    public void setSelectedIndex(int selectedIndex) {
        itemManager.setSelectedIndex(selectedIndex);
    }
}
