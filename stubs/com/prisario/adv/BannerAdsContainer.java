// Stand-in for the ad SDK's BannerAdsContainer, the layout slot that loads and shows banner ads.
// It shows no ad and takes no space.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty, hidden banner slot.
 */
public class BannerAdsContainer extends FrameLayout {

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * Whether this screen may show banners. The slot stays hidden either way.
     */
    public void setAdEnable(boolean enable) {
    }
}
