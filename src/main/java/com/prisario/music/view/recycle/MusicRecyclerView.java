package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of the song and set lists. Rows that change in place (the playing highlight, a
 * selection) are rebound without the cross-fade, so they do not flicker; moves, adds and removes
 * still animate.
 */
public class MusicRecyclerView extends RecyclerView {

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        setItemAnimator(animator);
    }
}
