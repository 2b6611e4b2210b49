package content;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * A block of text, wrapped to the view's width. It is drawn like normal lyric lines, or like the
 * current line when emphasized; text with a click listener is underlined and reacts to taps.
 */
public class TextLyricContent implements LyricContent {

    private final String text;
    private final View.OnClickListener clickListener;
    private boolean emphasized;
    private StaticLayout layout;

    public TextLyricContent(String text) {
        this(text, null);
    }

    public TextLyricContent(String text, View.OnClickListener clickListener) {
        this.text = text != null ? text : "";
        this.clickListener = clickListener;
    }

    /**
     * Takes effect at the next layout.
     */
    public void setEmphasized(boolean emphasized) {
        this.emphasized = emphasized;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int layout(TextPaint normalPaint, TextPaint currentPaint, int width, Layout.Alignment alignment) {
        // A copy, so the underline does not reach the view's own paint.
        TextPaint paint = new TextPaint(emphasized ? currentPaint : normalPaint);
        paint.setUnderlineText(clickListener != null);
        layout = new StaticLayout(text, paint, Math.max(width, 1), alignment, 1.2f, 0f, false);
        return layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout != null) {
            layout.draw(canvas);
        }
    }

    @Override
    public boolean onClick(View view) {
        if (clickListener == null) {
            return false;
        }
        clickListener.onClick(view);
        return true;
    }
}
