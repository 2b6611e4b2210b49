package content;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;

/**
 * What a lyric view shows in place of timed lines, such as a message or plain lyric text. The
 * view lays it out, draws it, and passes taps on to it.
 */
public interface LyricContent {

    /**
     * Lays the content out for the given width with the view's paints and alignment, and returns
     * its height in pixels.
     */
    int layout(TextPaint normalPaint, TextPaint currentPaint, int width, Layout.Alignment alignment);

    /**
     * Draws the content as last laid out, its top left corner at the canvas origin.
     */
    void draw(Canvas canvas);

    /**
     * Handles a tap on the view; returns whether the content used it.
     */
    boolean onClick(View view);
}
