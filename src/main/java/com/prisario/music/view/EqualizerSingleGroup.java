/*
 * Radio-style group whose options are the TextViews found at any depth of its inflated children.
 * onFinishInflate collects them in tree order, so an option's index follows the layout. A tap
 * selects that option and clears the rest; tapping the selected option clears the selection to -1.
 * The listener gets the resulting index either way, while setSelectIndex changes the selection
 * from code without notifying.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EqualizerSingleGroup extends LinearLayout implements View.OnClickListener {
    private final List<View> items;
    private OnSingleSelectListener listener;
    /**
     * -1 means no option is selected.
     */
    private int selectIndex = -1;

    public EqualizerSingleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<>();
    }

    private void collectItems(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View itemView = group.getChildAt(i);
            // A nested group is searched fully before the next sibling is checked. Leaves that are
            // not TextViews are ignored.
            if (itemView instanceof ViewGroup) {
                collectItems((ViewGroup) itemView);
            } else if (itemView instanceof TextView) {
                itemView.setOnClickListener(this);
                items.add(itemView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike a radio group, the selected option can be turned off, and the listener then
        // receives -1.
        if (v.isSelected()) {
            v.setSelected(false);
            selectIndex = -1;
        } else {
            for (int i = 0; i < items.size(); i++) {
                View itemView = items.get(i);
                itemView.setSelected(itemView == v);
                if (itemView.isSelected()) {
                    selectIndex = i;
                }
            }
        }
        if (listener != null) {
            listener.onSingleSelected(this, v, selectIndex);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clearing first keeps each TextView in the list once if this runs again.
        items.clear();
        collectItems(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < items.size(); i++) {
            View itemView = items.get(i);
            itemView.setEnabled(enabled);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectIndex(int selectIndex) {
        // An index with no matching option clears every option but is still stored.
        if (this.selectIndex != selectIndex) {
            this.selectIndex = selectIndex;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(selectIndex == i);
            }
        }
    }

    public interface OnSingleSelectListener {
        void onSingleSelected(ViewGroup viewGroup, View view, int i);
    }
}
