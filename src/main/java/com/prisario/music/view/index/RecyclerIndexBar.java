package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical strip of index letters beside a list. Touching or dragging along it picks a letter;
 * the current letter is drawn in the highlight colour. The strip is shown while the list scrolls
 * and fades out a moment after it stops.
 */
public class RecyclerIndexBar extends View {

    private static final long HIDE_DELAY = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private String currentLetter;
    private int normalColor = 0xFF888888;
    private int highlightColor = 0xFF3EACFF;
    private boolean touching;
    private OnLetterChangedListener listener;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(INVISIBLE);
                }
            });
        }
    };

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(12);
    }

    /**
     * Letter size in sp.
     */
    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setColors(int highlightColor, int normalColor) {
        this.highlightColor = highlightColor;
        this.normalColor = normalColor;
        invalidate();
    }

    public void setIndexStrings(List<String> indexes) {
        letters.clear();
        letters.addAll(indexes);
        invalidate();
    }

    public String getCurrentLetter() {
        return currentLetter;
    }

    /**
     * Highlights the letter and reports it with touched false.
     */
    public void setCurrentLetter(String letter) {
        changeLetter(letter, false);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public void show() {
        removeCallbacks(hideRunnable);
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    /**
     * Fades out after a short delay; ignored while the strip is being touched.
     */
    public void hide() {
        removeCallbacks(hideRunnable);
        if (!touching) {
            postDelayed(hideRunnable, HIDE_DELAY);
        }
    }

    private void changeLetter(String letter, boolean touched) {
        if (letter != null && letter.equals(currentLetter)) {
            return;
        }
        currentLetter = letter;
        invalidate();
        if (listener != null) {
            listener.onLetterChanged(letter, touched);
        }
    }

    /**
     * Letters are stacked from the top; each gets an equal share of the height, at most 1.6 times
     * the text size, and the stack is centred vertically.
     */
    private float cellHeight() {
        int count = letters.size();
        if (count == 0) {
            return 0;
        }
        float available = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
        return Math.min(available, paint.getTextSize() * 1.6f);
    }

    private float stackTop() {
        float stack = cellHeight() * letters.size();
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - stack) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        if (cell <= 0) {
            return;
        }
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float top = stackTop();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            paint.setColor(letter.equals(currentLetter) ? highlightColor : normalColor);
            canvas.drawText(letter, x, top + cell * i + cell / 2f + baselineShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || letters.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                show();
                // fall through: the touched letter is picked at once
            case MotionEvent.ACTION_MOVE:
                float cell = cellHeight();
                int index = (int) ((event.getY() - stackTop()) / cell);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                changeLetter(letters.get(index), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                hide();
                return true;
            default:
                return true;
        }
    }

    public interface OnLetterChangedListener {
        /**
         * touched is true when the user picked the letter on the strip, false when it was set
         * with setCurrentLetter.
         */
        void onLetterChanged(String letter, boolean touched);
    }
}
