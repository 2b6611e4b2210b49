package com.prisario.libfloatingbutton;

/**
 * Told when the list a FloatingActionButton follows is scrolled up or down past the threshold,
 * after the button has shown or hidden itself.
 */
public interface ScrollCallback {

    void onScrollUp();

    void onScrollDown();
}
