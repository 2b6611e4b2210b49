/*
 * Links the lyrics settings items. The status-bar lyrics item opens its own screen and shows an
 * opened or closed summary from RenreVikManager's settings. That summary is redrawn on every
 * resume together with the desktop-lyrics item. onStart checks the outcome of the overlay request
 * with code 20 and turns desktop lyrics on in DeskLrcManager when it was granted.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import app.renrevik.RenreVikManager;
import app.renrevik.LyricSettings;

import app.lrc.DeskLrcManager;

import permission.OverlayPermissionUtil;

import media.plus.music.musicplayer.R;

public class StatusBarLyricsPreferenceController extends BasePreferenceController implements View.OnClickListener {

    private final PreferenceItemView statusBarLyricsItem;
    /**
     * No listener is attached here; the item is only refreshed in onResume.
     */
    private final PreferenceDeskLrcItemView deskLrcItem;

    public StatusBarLyricsPreferenceController(BaseActivity activity) {
        super(activity);
        deskLrcItem = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyricsItem = activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyricsItem.setOnClickListener(this);
    }

    /**
     * Static because it needs no controller state. A refusal leaves desktop lyrics unchanged.
     */
    private static void onOverlayGranted(boolean granted) {
        if (granted) {
            DeskLrcManager.getInstance().setDeskLrcEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The outcome is checked each time the screen starts, so a grant made in system settings
        // takes effect on return.
        OverlayPermissionUtil.checkPermissionResult(activity, 20,
            StatusBarLyricsPreferenceController::onOverlayGranted);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both items are refreshed on resume, so changes made in the lyrics screen show up when
        // the user comes back.
        deskLrcItem.refresh();
        LyricSettings settings = RenreVikManager.getInstance().getSettings();
        statusBarLyricsItem.setTips(settings.isEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(activity);
        }
    }
}
