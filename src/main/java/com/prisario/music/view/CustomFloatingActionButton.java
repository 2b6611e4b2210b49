/*
 * Shuffle-play floating button tied to a RecyclerView's scrolling. bindRecyclerView sets the
 * shuffle icon, makes this class the click handler and registers a scroll listener through the
 * base class. A tap plays the bound MusicSet, or a tracks set created on the first tap when none
 * was bound. When scrolling stops, the button shows if the list can still scroll down; otherwise
 * it shows again after three seconds through hideRunnable2. While showEnabled is false,
 * show(boolean) does nothing, and hide cancels any pending delayed show.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.MusicSetUtil;

import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import music.controller.AudioController;

import media.plus.music.musicplayer.R;

public class CustomFloatingActionButton extends FloatingActionButton implements View.OnClickListener {

    private MusicSet musicSet;

    private RecyclerView recyclerView;

    private boolean showEnabled = true;

    /**
     * Despite its name, this posts a show. It is scheduled when scrolling stops at the end of the
     * list.
     */
    private Runnable hideRunnable2 = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void hide(boolean animate) {
        // Cancelling here stops a hidden button from reappearing three seconds later.
        removeCallbacks(hideRunnable2);
        super.hide(animate);
    }

    /**
     * Does nothing but drop a pending delayed show while showing is turned off.
     */
    @Override
    public void show(boolean animate) {
        removeCallbacks(hideRunnable2);
        if (showEnabled) {
            super.show(animate);
        }
    }

    /**
     * Turning showing off hides the button at once and keeps it hidden, for screens that only
     * preview the list.
     */
    public void setShowEnabled(boolean showEnabled) {
        this.showEnabled = showEnabled;
        if (!showEnabled) {
            hide(false);
        }
    }

    /**
     * Binds with no set, then replaces the click handler that bindRecyclerView installed, so the
     * caller's listener runs instead of shuffle play.
     */
    public void attachRecyclerView(RecyclerView recyclerView, OnClickListener clickListener) {
        bindRecyclerView(recyclerView, null);
        setOnClickListener(clickListener);
    }

    @Override
    public void onClick(View v) {
        if (musicSet == null) {
            // The set is created once and reused on later taps until bindRecyclerView replaces it.
            musicSet = MusicSetUtil.createTracksSet(getContext());
        }
        AudioController.getInstance().playMusicSetOrList(musicSet, null);
    }

    public void bindRecyclerView(RecyclerView recyclerView, MusicSet musicSet) {
        // Clearing the listener on the previously bound list stops that list from driving this
        // button.
        if (this.recyclerView != null) {
            this.recyclerView.setOnScrollListener(null);
        }

        setImageResource(R.drawable.ic_shuffle);
        setOnClickListener(this);

        this.musicSet = musicSet;
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            super.attachToRecyclerView(recyclerView, null, new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // State 0 is RecyclerView.SCROLL_STATE_IDLE. canScrollVertically(1) is true
                    // while more content lies below.
                    if (CustomFloatingActionButton.this.recyclerView != null && newState == 0) {
                        if (CustomFloatingActionButton.this.recyclerView.canScrollVertically(1)) {
                            show();
                        } else {
                            postDelayed(hideRunnable2, 3000);
                        }
                    }
                }
            });
            if (showEnabled) {
                setVisibility(VISIBLE);
            }
            show();
        } else {
            // With no list, the button is removed from layout as well as hidden.
            setVisibility(GONE);
            hide();
        }
    }
}
