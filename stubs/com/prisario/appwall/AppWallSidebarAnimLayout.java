// Stand-in for the ad SDK's AppWallSidebarAnimLayout, the drawer's animated gift-wall icon. There
// is no gift wall, so it stays empty and does not animate.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The drawer's gift-wall icon slot.
 */
public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays the icon's attention animation, as when the drawer opens. Nothing to animate here.
     */
    public void playAnimation() {
    }
}
