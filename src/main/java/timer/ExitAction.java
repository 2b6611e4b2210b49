package timer;

import android.app.Activity;

import app.util.MusicPreferences;

import common.AppContext;

import music.controller.AudioController;

/**
 * What the sleep timer does at its end, by the after-timer setting: 0 pauses playback, any
 * other value stops it, which closes the player service, and closes the app's screens.
 */
public class ExitAction implements Runnable {

    @Override
    public void run() {
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            AudioController.getInstance().pause();
        } else {
            AudioController.getInstance().stop(false);
            Activity activity = AppContext.getInstance().getTopActivity();
            if (activity != null) {
                activity.finishAffinity();
            }
        }
    }
}
