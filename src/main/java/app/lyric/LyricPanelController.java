/*
 * Decides when a LyricView auto-scrolls and records whether the last loaded lyric passed the
 * timestamp check. Auto-scroll needs four flags at once: visible, foreground, focused, and the
 * lyric_auto_scroll preference. Each setter stores its flag and recomputes, so callers can report
 * changes in any order.
 */
package app.lyric;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;

import app.dialog.LyricSettingDialog;

import app.datamodel.PlayerUpdateEvent;

import app.util.MusicPreferences;

import lrc.LyricInfo;

public class LyricPanelController {

    private final BaseActivity activity;
    private final LyricView lyricView;
    private boolean autoScrollEnabled;
    private boolean focused;
    private boolean visible;
    private boolean foreground;
    /**
     * Set from LyricSettingDialog.refreshTimestampError each time the view reports new lyric text,
     * and false until then.
     */
    private boolean lyricReady;

    public LyricPanelController(BaseActivity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
        // Registers the callback that updates lyricReady whenever the view's lyric text changes.
        this.lyricView.setOnLyricTextChangeListener(this::onLyricLoaded);
        this.autoScrollEnabled = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
    }

    private void updateAutoScroll() {
        boolean enabled = visible && foreground && autoScrollEnabled && focused;
        lyricView.setAutoScroll(enabled);
    }

    private void onLyricLoaded(LyricInfo lyricInfo) {
        lyricReady = LyricSettingDialog.refreshTimestampError(activity, lyricInfo);
    }

    public boolean isLyricReady() {
        return lyricReady;
    }

    public void onSettingsChanged(PlayerUpdateEvent event) {
        // Re-reads the preference only for events marked as setting changes.
        if (event.isSettingChanged()) {
            autoScrollEnabled = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            updateAutoScroll();
        }
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        updateAutoScroll();
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        updateAutoScroll();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateAutoScroll();
    }
}
