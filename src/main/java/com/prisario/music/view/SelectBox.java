/*
 * Image view that toggles its selected state on click and reports each state change to an optional
 * listener, telling clicks apart from programmatic changes.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image toggle: a click flips its selected state, and every change is reported to the listener.
 */
public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    private OnSelectChangedListener onSelectChangedListener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return onSelectChangedListener;
    }

    @Override
    public void onClick(View v) {
        // setSelected fires the listener with byClick false, and the line below fires it again
        // with true. One click therefore gives two callbacks with the same new state.
        setSelected(!isSelected());
        if (onSelectChangedListener != null) {
            onSelectChangedListener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        this.onSelectChangedListener = onSelectChangedListener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The listener may be unset, and setSelected can run before a listener is attached.
        if (onSelectChangedListener != null) {
            onSelectChangedListener.onSelectChanged(this, false, isSelected());
        }
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox view, boolean byClick, boolean isSelected);
    }
}
