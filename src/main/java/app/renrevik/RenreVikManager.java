/*
 * Keeps one floating lyric overlay in step with playback. Callers pass the current song to
 * setMusic and the play position to setPosition. The manager asks LyricHelper for lyrics, gets
 * them back in onLyricResult, and updateLyric picks the text for the RenreVikView. The
 * LyricSettings object is shared with the view, so each setter stores a value there first and then
 * asks the view to re-read what it changed. Lyrics are only requested while the view is attached,
 * and showDesk requests them when the overlay appears.
 */
package app.renrevik;

import android.content.Context;
import android.content.res.Configuration;

import com.prisario.music.entity.Music;

import app.lyric.LyricHelper;
import app.lyric.LyricLoadListener;
import app.lyric.LyricRequest;
import lrc.LyricInfo;

public class RenreVikManager implements LyricLoadListener {
    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance.
     */
    private static volatile RenreVikManager instance;
    private final RenreVikView view;
    private final LyricSettings settings = new LyricSettings();
    /**
     * Compared with equals, so a repeated setMusic for the same song does nothing and a result for
     * an older song is dropped.
     */
    private LyricRequest song;
    /**
     * Last position from setPosition, reused when lyrics arrive or the content type changes.
     */
    private int position;
    /**
     * Null until the lyrics for song arrive, and reset to null on every song change.
     */
    private LyricInfo lyrics;

    private RenreVikManager() {
        settings.load();
        this.view = new RenreVikView(settings);
    }

    public static RenreVikManager getInstance() {
        if (instance == null) {
            synchronized (RenreVikManager.class) {
                if (instance == null) {
                    instance = new RenreVikManager();
                }
            }
        }
        return instance;
    }

    private void updateLyric(int position) {
        // With no attached view or no song there is nothing to show.
        if (!view.isAttached() || song == null) {
            return;
        }
        // Any content type other than 0 shows the song title instead of lyrics.
        if (lyrics == null || settings.getContentType() != 0) {
            view.setText(song.getMusicTitle());
            if (lyrics != null) {
                // The title is what index -1 shows, so a switch back to lyrics shows the line.
                lyrics.setIndex(-1);
            }
            return;
        }
        int index = lyrics.findLineIndex(position);
        // The stored index skips redundant setText calls when repeated positions resolve to the
        // same line.
        if (lyrics.getIndex() == index) {
            return;
        }
        lyrics.setIndex(index);
        // An index of -1 shows the title instead of a lyric line.
        String line = index != -1 ? lyrics.getLine(index).getText() : song.getMusicTitle();
        view.setText(line);
    }

    private void showDesk() {
        if (view.isAttached()) {
            return;
        }
        view.addView();
        if (song != null) {
            // Shows text for position 0 right away, and the lyric request's answer comes back
            // through onLyricResult.
            updateLyric(0);
            LyricHelper.requestLyric(song, this);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public boolean shouldLoad(LyricRequest request) {
        return true;
    }

    @Override
    public void onLoadStart(LyricRequest request) {

    }

    @Override
    public void onLyricResult(LyricRequest request, LyricInfo info) {
        // A request for a song that has since been replaced is ignored.
        if (request.equals(song)) {
            this.lyrics = info;
            updateLyric(position);
        }
    }

    public void showIfEnabled() {
        if (settings.isEnabled()) {
            showDesk();
        }
    }

    public LyricSettings getSettings() {
        return settings;
    }

    public void hide() {
        if (!view.isAttached()) {
            return;
        }
        view.removeView();
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (view.isAttached()) {
            view.updateLayout();
        }
    }

    public void setMusic(Music music) {
        LyricRequest request = new LyricRequest(music);
        if (request.equals(song)) {
            return;
        }
        this.song = request;
        // Old lyrics are cleared so the title shows until the new result arrives; if the view is
        // not attached, the request waits until showDesk.
        this.lyrics = null;
        if (view.isAttached()) {
            updateLyric(0);
            LyricHelper.requestLyric(song, this);
        }
    }

    public void setPosition(int i) {
        this.position = i;
        updateLyric(i);
    }

    public void refresh() {
        // Re-reads the settings and then reapplies every visual property, ending with the layout.
        settings.reload();
        view.updateColor();
        view.updateAlpha();
        view.updateTextSize();
        view.updateLayout();
    }

    public void setClickable(boolean clickable) {
        settings.setClickable(clickable, true);
        view.updateLayout();
    }

    public void setContentType(int contentType) {
        settings.setContentType(contentType, true);
        // Re-runs updateLyric with the stored position so the view switches between title and
        // lyric at once.
        updateLyric(position);
    }

    public void setEnabled(boolean enabled) {
        settings.setEnabled(enabled, true);
        if (enabled) {
            showDesk();
        } else {
            hide();
        }
    }

    public void setGravity(int i) {
        settings.setGravity(i, true);
        view.updateGravity();
    }

    public void setAlphaRatio(float ratio) {
        settings.setAlphaRatio(ratio, true);
        view.updateAlpha();
    }

    public void setTextSizeRatio(float ratio) {
        settings.setTextSizeRatio(ratio, true);
        view.updateTextSize();
    }

    public void setHorizontalOffset(float offset) {
        settings.setPositionX(offset, true);
        view.updateLayout();
    }

    public void setVerticalOffset(float offset) {
        settings.setPositionY(offset, true);
        view.updateLayout();
    }

    public void setWidthRatio(float ratio) {
        settings.setWidthRatio(ratio, true);
        view.updateLayout();
    }

    public void setColor(int color) {
        settings.setColor(color, true);
        view.updateColor();
    }
}
