/*
 * Turns RecyclerView scroll deltas into up or down calls for subclasses. Movements whose vertical
 * size does not exceed the threshold are ignored.
 */
package com.prisario.libfloatingbutton;

import androidx.recyclerview.widget.RecyclerView;

abstract class DirectionalScrollListener extends RecyclerView.OnScrollListener {
    private int threshold;

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    abstract void onScrollUp();

    abstract void onScrollDown();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With threshold 4, a dy of 4 is ignored, while a dy of -5 calls onScrollUp.
        boolean scroll = Math.abs(dy) > threshold;
        if (!scroll) {
            return;
        }
        if (dy > 0) {
            onScrollDown();
        } else {
            onScrollUp();
        }
    }

}
