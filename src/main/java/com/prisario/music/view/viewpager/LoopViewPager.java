package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewPager that wraps around: with more than one page, swiping left from the first page shows the
 * last one and swiping right from the last shows the first. Positions in and out (setCurrentItem,
 * getCurrentItem, the listeners) are the adapter's own. Listeners are told whether a page was
 * selected by the user's swipe or by code. While disabled it takes no swipes.
 */
public class LoopViewPager extends ViewPager {

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private LoopAdapter loopAdapter;
    /**
     * True while this class moves the pager itself, so the selections it causes are not the
     * user's.
     */
    private boolean programmatic;
    private int lastSelected = -1;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int real = toRealPosition(position);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toRealPosition(position);
                // A jump between a boundary copy and its original page shows the same page again.
                if (real == lastSelected) {
                    return;
                }
                lastSelected = real;
                boolean fromUser = !programmatic;
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSelected(real, fromUser);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    moveOffBoundary();
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Wraps the adapter so that its pages loop; the adapter itself counts only its real pages.
     * The pager starts on the adapter's first page.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.adapter.unregisterDataSetObserver(loopAdapter.observer);
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        programmatic = true;
        super.setAdapter(loopAdapter);
        lastSelected = -1;
        showPage(0);
        programmatic = false;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Shows the adapter's page at item, clamped to the adapter's pages as ViewPager does; the
     * listeners hear it as not from the user.
     */
    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        boolean wasProgrammatic = programmatic;
        programmatic = true;
        super.setCurrentItem(toInnerPosition(Math.max(0, Math.min(item, getRealCount() - 1))), smoothScroll);
        programmatic = wasProgrammatic;
    }

    /**
     * The adapter position of the page shown.
     */
    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    private int getRealCount() {
        return loopAdapter == null ? 0 : loopAdapter.adapter.getCount();
    }

    private boolean isLooping() {
        return getRealCount() > 1;
    }

    /**
     * Pager position to adapter position: with looping, pager page 0 copies the last page and
     * page count + 1 copies the first.
     */
    private int toRealPosition(int position) {
        int count = getRealCount();
        if (count <= 1) {
            return position;
        }
        return ((position - 1) % count + count) % count;
    }

    private int toInnerPosition(int position) {
        return isLooping() ? position + 1 : position;
    }

    /**
     * Jumps without animation to the adapter's page at position, clamped to its pages; the
     * listeners hear it as not from the user.
     */
    private void showPage(int position) {
        boolean wasProgrammatic = programmatic;
        programmatic = true;
        super.setCurrentItem(toInnerPosition(Math.max(0, Math.min(position, getRealCount() - 1))), false);
        programmatic = wasProgrammatic;
    }

    /**
     * After settling on a boundary copy, jumps without animation to the page it copies.
     */
    private void moveOffBoundary() {
        if (!isLooping()) {
            return;
        }
        int inner = super.getCurrentItem();
        int target = inner;
        if (inner == 0) {
            target = getRealCount();
        } else if (inner > getRealCount()) {
            target = 1;
        }
        if (target != inner) {
            boolean wasProgrammatic = programmatic;
            programmatic = true;
            super.setCurrentItem(target, false);
            programmatic = wasProgrammatic;
        }
    }

    /**
     * Told of page changes in adapter positions.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * fromUser is true for a swipe, false when code changed the page.
         */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Presents the adapter's pages with one boundary copy on each side while looping, and passes
     * the adapter's changes on to the pager.
     */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        private final Map<Object, Integer> innerPositions = new HashMap<>();
        private final DataSetObserver observer;

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            observer = new DataSetObserver() {
                /**
                 * The pager stays on the adapter position it showed, as far as it still exists.
                 */
                @Override
                public void onChanged() {
                    int shown = lastSelected;
                    boolean wasProgrammatic = programmatic;
                    programmatic = true;
                    notifyDataSetChanged();
                    showPage(shown);
                    programmatic = wasProgrammatic;
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            return count > 1 ? count + 2 : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object object = adapter.instantiateItem(container, toRealPosition(position));
            innerPositions.put(object, position);
            return object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            innerPositions.remove(object);
            adapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        /**
         * A page stays where it is only while the adapter keeps it and its pager position still
         * maps to the adapter position it shows.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            int real = adapter.getItemPosition(object);
            Integer inner = innerPositions.get(object);
            if (real == POSITION_NONE || inner == null || inner >= getCount()) {
                return POSITION_NONE;
            }
            if (real != POSITION_UNCHANGED && real != toRealPosition(inner)) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            adapter.finishUpdate(container);
        }
    }
}
