package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.lrc.DeskLrcManager;
import app.util.MusicPreferences;

import media.plus.music.musicplayer.R;

import permission.OverlayPermissionUtil;

/**
 * Settings row that turns the desktop lyrics on and off. It shows the saved state; turning them on
 * first asks for the overlay permission when it is missing (request code 20, whose answer the
 * settings screen checks when it comes back).
 */
public class PreferenceDeskLrcItemView extends PreferenceItemView {

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    /**
     * Shows the saved desktop lyrics state.
     */
    public void refresh() {
        setSelected(MusicPreferences.getInstance().isShowDesktopLyrics());
    }

    @Override
    public void onClick(View v) {
        boolean enable = !MusicPreferences.getInstance().isShowDesktopLyrics();
        if (enable && !OverlayPermissionUtil.canDrawOverlays(getContext())) {
            if (getContext() instanceof Activity) {
                OverlayPermissionUtil.requestPermission((Activity) getContext(),
                        getContext().getString(R.string.float_window_permission_tip), 20);
            }
            return;
        }
        DeskLrcManager.getInstance().setDeskLrcEnabled(enable);
        refresh();
    }
}
