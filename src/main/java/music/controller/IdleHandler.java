package music.controller;

import widget.MediaSessionManager;

/**
 * Runs when the app has no screen and no player service left.
 */
public class IdleHandler {
    private static final IdleHandler INSTANCE = new IdleHandler();

    private IdleHandler() {
    }

    public static IdleHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Releases the media session, so media buttons and other apps no longer see a player here.
     */
    public void onIdle() {
        MediaSessionManager.getInstance().deactivate();
    }
}
