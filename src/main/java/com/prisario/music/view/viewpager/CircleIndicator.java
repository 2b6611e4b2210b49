/*
 * Draws a centred horizontal row of one drawable per page of an attached ViewPager, with the
 * selected page fully opaque and the others faded. setViewPager makes this view the pager's
 * page-change listener, then builds and places the dots for the adapter's page count.
 * onSizeChanged places them again for the new size. onPageSelected stores the position and
 * schedules a redraw. Every pager callback is passed on to the optional listener given to
 * setOnPageChangeListener. No dots exist until a pager with an adapter is attached, because
 * layoutDots returns early without one.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.content.res.AppCompatResources;

import media.plus.music.musicplayer.R;

public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private int dotSize;
    private int dotSpacing;
    private int dotHeight;
    private Drawable indicatorDrawable;
    private int currentPosition = 0;
    private final SparseArray<Dot> dots = new SparseArray<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CircleIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // A resource id of 0 means no drawable attribute was given, so the constructor falls back
        // to the default oval below.
        int resId = 0;
        if (attributeSet != null) {
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.CircleIndicator);
            // A missing attribute reads as -1. With no AttributeSet at all, the three sizes keep
            // their field default of 0.
            dotSize = array.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
            dotHeight = array.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
            dotSpacing = array.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);
            resId = array.getResourceId(R.styleable.CircleIndicator_ci_drawable, 0);
            array.recycle();
        }
        if (resId != 0) {
            indicatorDrawable = AppCompatResources.getDrawable(context, resId);
        }
        // This also covers a resource that was given but returned null from AppCompatResources.
        if (indicatorDrawable == null) {
            indicatorDrawable = createDefaultDrawable();
        }
    }

    private Drawable createDefaultDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        return gradientDrawable;
    }

    /**
     * Makes the dot list match the adapter's page count, keyed 0 to count-1, then lays the row out
     * centred inside the padded area. Example: width 300 with no padding, count 3, dotSize 10 and
     * dotSpacing 5 gives a row width of 3*10 + 2*5 = 40. The first left edge is then (300-40)/2 =
     * 130, and the dots start at 130, 145 and 160.
     */
    private void layoutDots(int width, int height) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        int size = dots.size();
        if (size < count) {
            while (size < count) {
                dots.put(size, new Dot());
                size++;
            }
        } else if (size > count) {
            // Removing keys count to size-1 keeps the keys contiguous from 0. Both loops that
            // follow, and onDraw, rely on this because they read dots.get(i) by index.
            for (int i = count; i < size; i++) {
                dots.remove(i);
            }
        }
        Rect drawRect = new Rect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        int left = drawRect.left + (drawRect.width() - (count * dotSize + ((count - 1) * dotSpacing))) / 2;
        // Centres the dots vertically in the padded height. For example, a padded height of 20
        // with dotHeight 10 puts top 5 below the padding.
        int top = drawRect.top + (drawRect.height() - dotHeight) / 2;
        int bottom = top + dotHeight;
        for (int i = 0; i < dots.size(); i++) {
            Dot dot = dots.get(i);
            dot.bounds.set(left, top, left + dotSize, bottom);
            left += dotSize + dotSpacing;
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicatorDrawable == null) {
            return;
        }
        // One shared drawable is reused for every dot, so its alpha and bounds are reset before
        // each draw. The current page gets 255 and every other page gets 77.
        for (int i = 0; i < dots.size(); i++) {
            if (i == currentPosition) {
                indicatorDrawable.setAlpha(255);
            } else {
                indicatorDrawable.setAlpha(77);
            }
            indicatorDrawable.setBounds(dots.get(i).bounds);
            indicatorDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under wrap_content the height becomes exactly the vertical padding plus dotHeight. Exact
        // and unspecified height specs pass through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom() + dotHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ViewPager.OnPageChangeListener onPageChangeListener = this.pageChangeListener;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewPager.OnPageChangeListener onPageChangeListener = this.pageChangeListener;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // postInvalidate can be called off the UI thread and makes onDraw run again with the new
        // current position.
        postInvalidate();
        ViewPager.OnPageChangeListener onPageChangeListener = this.pageChangeListener;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dot positions depend on the view size, so they are recomputed whenever the size changes.
        layoutDots(w, h);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        pageChangeListener = onPageChangeListener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPosition = viewPager.getCurrentItem();
        // ViewPager keeps a single listener for this setter, so any listener already set on the
        // pager is replaced. Use setOnPageChangeListener on this view to still receive the events.
        viewPager.setOnPageChangeListener(this);
        // Before the first layout, width and height may still be 0. onSizeChanged repeats the
        // placement once real sizes are known.
        layoutDots(getWidth(), getHeight());
        // Redraws with the pager's current item and reports that item to the forwarded listener.
        onPageSelected(currentPosition);
    }

    private static final class Dot {
        private final Rect bounds;

        public Dot() {
            bounds = new Rect();
        }
    }
}
