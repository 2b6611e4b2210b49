package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import media.plus.music.musicplayer.R;

/**
 * "Locate" button over a list. While the user scrolls and the row at the set position (the
 * playing song) is off screen, it shows; a tap scrolls that row to the top. It hides again a few
 * seconds after scrolling stops, when the row comes into view, or when showing is not allowed.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {

    private static final long HIDE_DELAY = 3000;

    private RecyclerView recyclerView;
    private int position = RecyclerView.NO_POSITION;
    private boolean allowShown = true;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            removeCallbacks(hideRunnable);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                postDelayed(hideRunnable, HIDE_DELAY);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Layout passes report (0, 0); only real scrolling may bring the button up.
            if (dx != 0 || dy != 0) {
                setVisibility(shouldShow() ? VISIBLE : GONE);
            }
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) {
            setImageResource(R.drawable.vector_recycler_location);
        }
        setVisibility(GONE);
        setOnClickListener(this);
    }

    /**
     * Follows this list from now on; a list followed before is let go.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Stops following the list, if it is the one followed, and hides.
     */
    public void detachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null && this.recyclerView == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
        }
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    /**
     * Adapter position to locate; a negative value means there is none.
     */
    public void setPosition(int position) {
        this.position = position;
        if (!shouldShow()) {
            setVisibility(GONE);
        }
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        if (!allowShown) {
            removeCallbacks(hideRunnable);
            setVisibility(GONE);
        }
    }

    private boolean shouldShow() {
        if (!allowShown || position < 0 || recyclerView == null || recyclerView.getAdapter() == null
                || position >= recyclerView.getAdapter().getItemCount()) {
            return false;
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            int last = layoutManager.findLastCompletelyVisibleItemPosition();
            return position < first || position > last;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null && position >= 0) {
            recyclerView.stopScroll();
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
