/*
 * Relays each scroll change of a ScrollView to one optional listener, after the base class has
 * handled it. The listener receives the view and the new and old positions.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private OnScrollChangedListener listener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // While no listener is set, scroll changes are only handled by ScrollView.
        if (listener != null) {
            listener.onScrollChanged2(this, x, y, oldX, oldY);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the relaying.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.listener = scrollChangedListener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged2(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

}
