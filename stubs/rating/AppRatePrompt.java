// Stand-in for the ad SDK's AppRatePrompt, the exit prompt that asks the user to rate the app and
// then closes it. It never prompts: show() closes the app at once.
package rating;

import android.app.Activity;
import android.app.Application;

import common.AppContext;

import music.controller.AudioController;

/**
 * The app's quit step, without the rating question.
 */
public class AppRatePrompt {

    /**
     * Counts launches for the prompt's timing. Nothing to count here.
     */
    public void init(Application application) {
    }

    /**
     * Quits: stops playback (which also ends the playback service) and closes every activity of
     * the app's task.
     */
    public void show() {
        AudioController.getInstance().stop(false);
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
