// Stand-in for the ad SDK's AppWallAnimLayout, a flipper that cycles promoted-app icons in a
// settings row. There are no promoted apps, so it has no pages.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A flipper of promoted-app icons, without pages.
 */
public class AppWallAnimLayout extends ViewFlipper {

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
