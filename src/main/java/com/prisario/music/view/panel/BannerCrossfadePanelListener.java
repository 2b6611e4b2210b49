/*
 * Crossfades two banner views as a sliding-up panel moves, fading the first out while the second
 * fades in. While the panel is at rest, only one of them stays visible.
 */
package com.prisario.music.view.panel;

import android.view.View;

import media.plus.music.musicplayer.R;

public class BannerCrossfadePanelListener implements SlidingUpPanelLayout.PanelSlideListener {

    private final View bannerView;
    private final View bannerSecondaryView;

    public BannerCrossfadePanelListener(View parent) {
        bannerView = parent.findViewById(R.id.main_fragment_banner);
        bannerSecondaryView = parent.findViewById(R.id.main_fragment_banner_2);
        bannerView.setVisibility(View.VISIBLE);
        bannerSecondaryView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        bannerView.setVisibility(View.VISIBLE);
        bannerSecondaryView.setVisibility(View.VISIBLE);
        // The two alphas always add up to 1; an offset of 0.25 gives 0.75 and 0.25.
        bannerView.setAlpha(1 - slideOffset);
        bannerSecondaryView.setAlpha(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Only the two resting states settle visibility; any other state keeps both banners as the
        // last slide left them.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            bannerView.setVisibility(View.VISIBLE);
            bannerSecondaryView.setVisibility(View.INVISIBLE);
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            bannerView.setVisibility(View.INVISIBLE);
            bannerSecondaryView.setVisibility(View.VISIBLE);
        }
    }
}
