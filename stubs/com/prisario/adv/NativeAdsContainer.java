// Stand-in for the ad SDK's NativeAdsContainer, a list row that loads a native ad into a layout.
// It loads no ad, so it stays empty and never reports an ad view.
package com.prisario.adv;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * An empty native-ad row.
 */
public class NativeAdsContainer extends FrameLayout {

    /**
     * Told when the row shows a new ad view, to skin it.
     */
    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView nativeAdView);
    }

    public NativeAdsContainer(Context context) {
        super(context);
    }

    /**
     * The ad group to load from. Not kept.
     */
    public void setGroupName(String groupName) {
    }

    /**
     * Whether the row loads and refreshes by itself. Not kept.
     */
    public void setAutoControl(boolean autoControl) {
    }

    /**
     * The layout an ad is bound into. Not kept.
     */
    public void setInflateLayoutId(int layoutId) {
    }

    /**
     * Loads an ad; none loads here.
     */
    public void loadAd() {
    }

    /**
     * Loads a fresh ad; none loads here.
     */
    public void refresh() {
    }

    /**
     * Never called here, since no ad view appears.
     */
    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
    }
}
