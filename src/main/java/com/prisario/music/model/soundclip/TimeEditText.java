package com.prisario.music.model.soundclip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a time in seconds with hundredths, such as "12.34". What the user typed is taken
 * when they press done or leave the field (or when commitInput is called): it is read as
 * milliseconds, kept within the minimum and maximum time and reported to the listener. Text set by
 * code is not reported.
 */
public class TimeEditText extends AppCompatEditText {

    /**
     * Told the typed text and the time it gives, in milliseconds.
     */
    public interface OnInputTimeChangedListener {
        void onInputTimeChanged(TimeEditText view, String text, int time);
    }

    private OnInputTimeChangedListener listener;
    private int minTime;
    private int maxTime = Integer.MAX_VALUE;
    private boolean editing;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commitInput();
                    clearFocus();
                }
                return false;
            }
        });
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            editing = true;
        } else if (editing) {
            commitInput();
        }
    }

    /**
     * Reports the typed time to the listener.
     */
    public void commitInput() {
        editing = false;
        String text = getText() == null ? "" : getText().toString().trim();
        int time = minTime;
        if (!TextUtils.isEmpty(text)) {
            try {
                time = Math.round(Float.parseFloat(text) * 1000f);
            } catch (NumberFormatException e) {
                time = minTime;
            }
        }
        time = Math.max(minTime, Math.min(maxTime, time));
        if (listener != null) {
            listener.onInputTimeChanged(this, text, time);
        }
    }
}
