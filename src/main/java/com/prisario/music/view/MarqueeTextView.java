package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text that scrolls sideways (marquee) when it is too long, without needing focus.
 * With horizontal scrolling turned off, long text is cut with an ellipsis instead.
 */
public class MarqueeTextView extends AppCompatTextView {

    private boolean horizontalScrollable = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void setHorizontalScrollable(boolean horizontalScrollable) {
        this.horizontalScrollable = horizontalScrollable;
        setEllipsize(horizontalScrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
    }

    /**
     * The marquee of a TextView only runs while it is focused or selected; claiming focus keeps
     * it running while scrolling is on.
     */
    @Override
    public boolean isFocused() {
        return horizontalScrollable || super.isFocused();
    }
}
