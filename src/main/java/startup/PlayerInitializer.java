package startup;

import music.controller.AudioController;

/**
 * The player's part of the app's cold start: the controller is created, which restores the last
 * queue, track and position in the background, so the mini player shows them when the first
 * screen opens.
 */
public class PlayerInitializer {

    private static final PlayerInitializer INSTANCE = new PlayerInitializer();

    public static PlayerInitializer getInstance() {
        return INSTANCE;
    }

    public void init() {
        AudioController.getInstance();
    }
}
