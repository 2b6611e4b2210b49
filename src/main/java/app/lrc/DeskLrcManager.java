/*
 * Shows or hides the desktop lyric window and keeps it in line with two flags. The enabled flag is
 * saved in preferences; the visible flag is set at runtime. The window is up only while both are
 * true. Changing the enabled state or the lock state notifies the registered listeners and writes
 * the new value to preferences. If the play service is running, it is also asked to refresh its
 * notification. One shared instance holds the flags, the listener list and the window controller.
 */
package app.lrc;

import android.content.res.Configuration;

import app.util.MusicPreferences;
import app.renrevik.RenreVikManager;

import com.prisario.music.model.lrc.desk.DeskLrcUiController;
import com.prisario.music.service.MusicPlayService;

import common.AppContext;

import java.util.ArrayList;
import java.util.List;

public class DeskLrcManager {
    /**
     * lrcVisible starts false, so no window appears until setLrcVisible(true) is called, even when
     * the saved preference enables lyrics.
     */
    private boolean lrcVisible, deskLrcEnabled;
    private final DeskLrcUiController deskLrcView;
    private final List<DeskLrcListener> listeners;
    private static DeskLrcManager instance;

    private DeskLrcManager() {
        listeners = new ArrayList<>();
        deskLrcView = new DeskLrcUiController();
        // The enabled flag is read from preferences only here; after that it changes only through
        // setDeskLrcEnabled.
        deskLrcEnabled = MusicPreferences.getInstance().isShowDesktopLyrics();
    }

    private void updateDeskLrcWindow() {
        // The window needs both flags. For example, enabled but not visible hides it. The
        // isShowing checks below make repeated calls no-ops instead of showing or hiding twice.
        boolean visible = deskLrcEnabled && lrcVisible;
        if (visible) {
            if (!deskLrcView.isShowing()) {
                deskLrcView.show(AppContext.getInstance().getApplication());
            }
        } else {
            if (deskLrcView.isShowing()) {
                deskLrcView.hide();
            }
        }
    }

    public static DeskLrcManager getInstance() {
        // The instance is created lazily, and the second null check inside the class lock stops
        // two first callers from each building one.
        if (instance == null) {
            synchronized (DeskLrcManager.class) {
                if (instance == null) {
                    instance = new DeskLrcManager();
                }
            }
        }
        return instance;
    }

    private void notifyLrcVisibilityChanged(boolean lock) {
        for (DeskLrcListener listener : listeners) {
            if (listener != null) {
                listener.onLrcVisibilityChanged(lock);
            }
        }
    }

    private void notifyLrcEnabledChanged(boolean enabled) {
        for (DeskLrcListener listener : listeners) {
            if (listener != null) {
                listener.onLrcEnabledChanged(enabled);
            }
        }
    }

    public void addListener(DeskLrcListener listener) {
        // contains relies on equals, so a listener already in the list is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The window gets the new configuration only while it is showing. RenreVikManager is told
        // in every case.
        if (deskLrcView.isShowing()) {
            deskLrcView.onConfigurationChanged(newConfig);
        }
        RenreVikManager.getInstance().onConfigurationChanged(newConfig);
    }

    public void removeListener(DeskLrcListener listener) {
        listeners.remove(listener);
    }

    public void setDeskLrcEnabled(boolean enabled) {
        // Order: the flag is stored first so updateDeskLrcWindow sees it, then listeners, then the
        // preference, then the notification refresh.
        this.deskLrcEnabled = enabled;
        updateDeskLrcWindow();
        notifyLrcEnabledChanged(enabled);
        MusicPreferences.getInstance().setDesktopLyricsShown(enabled);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppContext.getInstance().getApplication(), "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public void setLrcVisible(boolean visible) {
        this.lrcVisible = visible;
        updateDeskLrcWindow();
    }

    public void setDeskLrcShown(boolean lock) {
        // The lock is applied to the window only if it is showing, and locking also hides its
        // controls. Listeners and the preference get the value whether or not the window is up.
        if (deskLrcView.isShowing()) {
            deskLrcView.setLocked(lock, true);
            if (lock) {
                deskLrcView.setControlsVisible(false);
            }
        }
        notifyLrcVisibilityChanged(lock);
        MusicPreferences.getInstance().setDeskLrcLock(lock);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppContext.getInstance().getApplication(), "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public void toggleDeskLrc() {
        // Flips the lock stored in preferences, not the window's own state, so it works even when
        // no window is showing.
        setDeskLrcShown(!MusicPreferences.getInstance().isDeskLrcLock());
    }

    public interface DeskLrcListener {

        void onLrcVisibilityChanged(boolean lock);

        void onLrcEnabledChanged(boolean enabled);
    }
}
