package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Root of the desktop lyrics window. A tap that no child takes (on the layout's own space, or
 * outside the window while it holds the touches) and the back key are reported as a layout click.
 */
public class DeskLrcRootLayout extends LinearLayout {

    public interface OnActionListener {
        void onLayoutClick(View v);
    }

    private OnActionListener actionListener;

    public DeskLrcRootLayout(Context context) {
        super(context);
    }

    public DeskLrcRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    private void notifyLayoutClick() {
        if (actionListener != null) {
            actionListener.onLayoutClick(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                notifyLayoutClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                notifyLayoutClick();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
