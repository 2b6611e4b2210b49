// Stand-in for Google Mobile Ads' NativeAdView, the view a native ad is drawn in. No native ad is
// loaded, so none is ever created.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one native ad.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
