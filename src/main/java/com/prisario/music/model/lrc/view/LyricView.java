package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import app.lyric.LyricRequest;

import content.LyricContent;

import lrc.LyricInfo;

/**
 * Shows the timed lines of a LyricInfo with the line at the current play time highlighted and
 * scrolled into place, or a LyricContent (a message or plain lyric text) instead. A view at least
 * three rows high keeps the current line in its middle and fades the lines away from it; a lower
 * one shows the current line on top and the next below it. Lines can be dragged; the view returns
 * to the current line 3 s after the drag. Plain text taller than the view can be dragged too, and
 * scrolls by itself with playback while auto-scroll is on.
 */
public class LyricView extends View {

    /**
     * Called with the LyricInfo each time the view gets a new lyric, null when it is cleared.
     */
    public interface OnLyricTextChangeListener {
        void onLyricTextChanged(LyricInfo lyricInfo);
    }

    private static final int DEFAULT_FONT_SIZE = 16;
    /**
     * Size of the current line against the others when it is enlarged.
     */
    private static final float CURRENT_SCALE = 1.2f;
    private static final long SCROLL_DURATION = 300L;
    private static final long SCROLL_BACK_DELAY = 3000L;
    /**
     * Auto-scrolled plain text moves one row per this many milliseconds of playback.
     */
    private static final float AUTO_SCROLL_MS_PER_ROW = 3000f;
    /**
     * Normal lines fade down to this share of their alpha towards the edges.
     */
    private static final float MIN_FADE = 0.2f;

    private final TextPaint normalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint currentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float lineSpacing;
    private final int touchSlop;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    private LyricInfo lyricInfo;
    private LyricContent content;
    private LyricRequest lyricRequest;
    private OnLyricTextChangeListener textChangeListener;

    private final List<StaticLayout> lineLayouts = new ArrayList<>();
    private StaticLayout currentLayout;
    private int contentHeight;
    private boolean layoutDirty = true;

    private int currentTime;
    private int timeOffset;
    private int currentIndex = -1;
    private boolean autoScroll;

    /**
     * The y of the lyric (from its top) that is drawn at the anchor line of the view.
     */
    private float scrollPosition;
    private ValueAnimator scrollAnimator;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean scrollBackPending;
    private final Runnable scrollBackRunnable = new Runnable() {
        @Override
        public void run() {
            scrollBackPending = false;
            scrollToCurrent(true);
        }
    };

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        normalPaint.setColor(Color.WHITE);
        currentPaint.setColor(Color.rgb(249, 239, 124));
        setFontSize(DEFAULT_FONT_SIZE, false);
    }

    /**
     * Shows lyricInfo's lines, or content instead when content is not null; both null clears the
     * view. The listener set by setOnLyricTextChangeListener hears of lyricInfo.
     */
    public void setLyric(LyricInfo lyricInfo, LyricContent content) {
        this.lyricInfo = lyricInfo;
        this.content = content;
        currentIndex = -1;
        currentLayout = null;
        scrollPosition = 0;
        stopScrolling();
        layoutDirty = true;
        updateCurrentIndex(false);
        invalidate();
        if (textChangeListener != null) {
            textChangeListener.onLyricTextChanged(lyricInfo);
        }
    }

    /**
     * The request whose result this view waits for; lyric listeners compare results with it.
     */
    public LyricRequest getLyricRequest() {
        return lyricRequest;
    }

    public void setLyricRequest(LyricRequest lyricRequest) {
        this.lyricRequest = lyricRequest;
    }

    public void setOnLyricTextChangeListener(OnLyricTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /**
     * The play position in milliseconds. It moves the highlight, or scrolls plain text while
     * auto-scroll is on.
     */
    public void setCurrentTime(int time) {
        int delta = time - currentTime;
        currentTime = time;
        if (content != null) {
            // Only forward steps of normal playback scroll; seeks and pauses don't.
            if (autoScroll && !dragging && delta > 0 && delta < 5000 && contentHeight > getAvailableHeight()) {
                scrollPosition = clampContentScroll(scrollPosition + delta * getNormalRowHeight() / AUTO_SCROLL_MS_PER_ROW);
                invalidate();
            }
            return;
        }
        updateCurrentIndex(true);
    }

    /**
     * Milliseconds added to the play position before lines are matched, so a positive offset
     * shows every line that much earlier.
     */
    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
        updateCurrentIndex(true);
    }

    /**
     * Lets plain lyric text scroll by itself with playback.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setNormalTextColor(int color) {
        normalPaint.setColor(color);
        layoutDirty = true;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentPaint.setColor(color);
        layoutDirty = true;
        invalidate();
    }

    /**
     * Text size in sp; with enlargeCurrent the current line is drawn a fifth larger than the
     * others. The view's wrap_content height follows the size.
     */
    public void setFontSize(int size, boolean enlargeCurrent) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        normalPaint.setTextSize(px);
        currentPaint.setTextSize(enlargeCurrent ? px * CURRENT_SCALE : px);
        layoutDirty = true;
        requestLayout();
        invalidate();
    }

    /**
     * 0 normal, 1 bold, 2 italic, 3 bold italic; other values give normal.
     */
    public void setTextTypeface(int style) {
        if (style < Typeface.NORMAL || style > Typeface.BOLD_ITALIC) {
            style = Typeface.NORMAL;
        }
        Typeface typeface = Typeface.create(Typeface.DEFAULT, style);
        normalPaint.setTypeface(typeface);
        currentPaint.setTypeface(typeface);
        layoutDirty = true;
        invalidate();
    }

    /**
     * 0 aligns lines to the start, 2 to the end, and any other value centres them.
     */
    public void setTextAlign(int align) {
        if (align == 0) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (align == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        layoutDirty = true;
        invalidate();
    }

    private void updateCurrentIndex(boolean animate) {
        if (lyricInfo == null || content != null) {
            return;
        }
        int index = lyricInfo.findLineIndex((long) currentTime + timeOffset);
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        lyricInfo.setIndex(index);
        currentLayout = index >= 0 && !layoutDirty && index < lineLayouts.size() ? createLayout(index, currentPaint) : null;
        if (!dragging && !scrollBackPending) {
            scrollToCurrent(animate);
        }
        invalidate();
    }

    private void scrollToCurrent(boolean animate) {
        if (content != null || lyricInfo == null) {
            return;
        }
        stopScrolling();
        if (layoutDirty || lineLayouts.isEmpty()) {
            // onDraw places the line once the layouts exist.
            return;
        }
        float target = getLineTarget(Math.max(currentIndex, 0));
        if (!animate || !isShown()) {
            scrollPosition = target;
            invalidate();
            return;
        }
        scrollAnimator = ValueAnimator.ofFloat(scrollPosition, target);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scrollAnimator.start();
    }

    private void stopScrolling() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        removeCallbacks(scrollBackRunnable);
        scrollBackPending = false;
    }

    private StaticLayout createLayout(int index, TextPaint paint) {
        String text = lyricInfo.getLine(index).getText();
        return createLayout(text != null ? text : "", paint);
    }

    @SuppressWarnings("deprecation")
    private StaticLayout createLayout(String text, TextPaint paint) {
        return new StaticLayout(text, paint, Math.max(getAvailableWidth(), 1), alignment, 1f, 0f, false);
    }

    /**
     * Builds the line layouts again after a change of size, font, colour or lyric. Returns whether
     * it did.
     */
    private boolean ensureLayouts() {
        if (!layoutDirty || getAvailableWidth() <= 0) {
            return false;
        }
        lineLayouts.clear();
        currentLayout = null;
        contentHeight = 0;
        if (content != null) {
            contentHeight = content.layout(normalPaint, currentPaint, getAvailableWidth(), alignment);
        } else if (lyricInfo != null) {
            for (int i = 0; i < lyricInfo.getLines().size(); i++) {
                lineLayouts.add(createLayout(i, normalPaint));
            }
            if (currentIndex >= 0 && currentIndex < lineLayouts.size()) {
                currentLayout = createLayout(currentIndex, currentPaint);
            }
        }
        layoutDirty = false;
        return true;
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float getNormalRowHeight() {
        return normalPaint.getFontSpacing();
    }

    /**
     * Views at least three rows high keep the current line in the middle; lower ones on top.
     */
    private boolean isCentered() {
        return getAvailableHeight() >= 3 * getNormalRowHeight();
    }

    private int getLineHeight(int index) {
        if (index == currentIndex && currentLayout != null) {
            return currentLayout.getHeight();
        }
        return lineLayouts.get(index).getHeight();
    }

    private float getLineTop(int index) {
        float top = 0;
        for (int i = 0; i < index; i++) {
            top += getLineHeight(i) + lineSpacing;
        }
        return top;
    }

    /**
     * The scroll position that puts line index at the anchor.
     */
    private float getLineTarget(int index) {
        float top = getLineTop(index);
        return isCentered() ? top + getLineHeight(index) / 2f : top;
    }

    private float getAnchorY() {
        return isCentered() ? getPaddingTop() + getAvailableHeight() / 2f : getPaddingTop();
    }

    private float clampContentScroll(float position) {
        return Math.max(0, Math.min(position, contentHeight - getAvailableHeight()));
    }

    private float clampLineScroll(float position) {
        if (lineLayouts.isEmpty()) {
            return 0;
        }
        return Math.max(getLineTarget(0), Math.min(position, getLineTarget(lineLayouts.size() - 1)));
    }

    private boolean canScroll() {
        if (content != null) {
            return contentHeight > getAvailableHeight();
        }
        return lineLayouts.size() > 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // wrap_content fits two rows: the current line and the next.
        int wanted = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + currentPaint.getFontSpacing()
                + lineSpacing + normalPaint.getFontSpacing());
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (mode == MeasureSpec.AT_MOST) {
            height = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            height = wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDirty = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScrolling();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ensureLayouts()) {
            // New layouts move the lines, so the view settles on its place again.
            if (content != null) {
                scrollPosition = clampContentScroll(scrollPosition);
            } else if (!dragging && !lineLayouts.isEmpty()) {
                stopScrolling();
                scrollPosition = getLineTarget(Math.max(currentIndex, 0));
            }
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (content != null) {
            drawContent(canvas);
        } else if (!lineLayouts.isEmpty()) {
            drawLines(canvas);
        }
        canvas.restore();
    }

    private void drawContent(Canvas canvas) {
        int available = getAvailableHeight();
        // Short content is centred; taller content starts at the top and scrolls.
        float top = contentHeight <= available
                ? getPaddingTop() + (available - contentHeight) / 2f
                : getPaddingTop() - scrollPosition;
        canvas.translate(getPaddingLeft(), top);
        content.draw(canvas);
    }

    private void drawLines(Canvas canvas) {
        boolean centered = isCentered();
        float anchorY = getAnchorY();
        float halfHeight = getAvailableHeight() / 2f;
        int normalAlpha = normalPaint.getAlpha();
        float y = anchorY - scrollPosition;
        for (int i = 0; i < lineLayouts.size(); i++) {
            int height = getLineHeight(i);
            if (y + height >= 0 && y <= getHeight()) {
                boolean current = i == currentIndex && currentLayout != null;
                if (!current && centered) {
                    // Lines fade with their distance from the middle.
                    float distance = Math.abs(y + height / 2f - anchorY);
                    float fade = Math.max(MIN_FADE, 1f - distance / halfHeight);
                    normalPaint.setAlpha((int) (normalAlpha * fade));
                }
                canvas.save();
                canvas.translate(getPaddingLeft(), y);
                (current ? currentLayout : lineLayouts.get(i)).draw(canvas);
                canvas.restore();
                normalPaint.setAlpha(normalAlpha);
            }
            y += height + lineSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!canScroll() && content == null && !isClickable()) {
                    return super.onTouchEvent(event);
                }
                downY = event.getY();
                lastY = downY;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canScroll() && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    stopScrolling();
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    float position = scrollPosition - (event.getY() - lastY);
                    scrollPosition = content != null ? clampContentScroll(position) : clampLineScroll(position);
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag();
                } else if (content == null || !content.onClick(this)) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void endDrag() {
        dragging = false;
        if (content == null) {
            scrollBackPending = true;
            postDelayed(scrollBackRunnable, SCROLL_BACK_DELAY);
        }
    }
}
