package listener;

import com.prisario.music.entity.Music;

import skin.SkinManager;

/**
 * Player callbacks. AudioController calls them on the main thread for every listener added with
 * addListener. The inherited onSkinChanged comes from SkinManager, for listeners also added there.
 */
public interface MusicListener extends SkinManager.OnSkinChangedListener {

    /**
     * The current song changed, or the current song's data did.
     */
    void onMusicChanged(Music music);

    /**
     * Playback started or stopped.
     */
    void onPlayingChanged(boolean playing);

    /**
     * The play position, in milliseconds.
     */
    void updateProgress(int progress);

    /**
     * The play mode or the queue mode changed while the current song stayed.
     */
    void updateModeIcon();

    /**
     * The queue or the library's lists changed, so shown lists must be loaded again.
     */
    void refresh();

    /**
     * An event passed to AudioController.dispatchEvent.
     */
    void onEvent(Object event);
}
