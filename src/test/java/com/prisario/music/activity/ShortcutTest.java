package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.io.File;
import java.util.List;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import media.plus.music.musicplayer.R;
import testutil.Device;
import testutil.Screens;

/**
 * The launcher shortcuts the app publishes at its start, and an audio file opened from another
 * app: each starts the app anew and plays the right song.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    /**
     * Starts the activity the intent names, as the system does, and follows the screens it opens;
     * returns the last one.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup().get();
        }
        Device.idle(1500);
        return activity;
    }

    @Test
    public void shortcutAndOutsideFilePlayTheRightSongOnAColdStart() throws Exception {
        MainActivity main = Screens.startWithLibrary();
        // The four launcher shortcuts are published at the start.
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(main);
        assertEquals(4, shortcuts.size());
        Intent continuePlay = null;
        for (ShortcutInfoCompat shortcut : shortcuts) {
            if ("shortcut_continue_play".equals(shortcut.getId())) {
                continuePlay = shortcut.getIntent();
            }
        }
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        main.findViewById(R.id.main_control_next).performClick();
        Device.idle(500);
        main.findViewById(R.id.main_control_next).performClick();
        Device.idle(500);
        assertEquals("Night", AudioController.getInstance().getCurrentMusic().getTitle());

        // The continue-play shortcut on a new start plays the last-played song.
        Device.newProcess();
        launch(continuePlay);
        assertEquals("Night", AudioController.getInstance().getCurrentMusic().getTitle());
        assertTrue(AudioController.getInstance().isPlaying());

        // The last-played song, opened from a file manager on a new start.
        Device.newProcess();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music/Rock/Night.mp3");
        launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg")
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("Night", AudioController.getInstance().getCurrentMusic().getTitle());
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void theLauncherReopensOnlyAScreenThatTheAppSentThere() throws Exception {
        Screens.startWithLibrary();
        // Another app names a screen of this app that it may not open itself: the home screen opens.
        Device.newProcess();
        Intent outside = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("KEY_TARGET_CLASS_NAME", ActivitySetting.class.getName());
        assertEquals(MainActivity.class, launch(outside).getClass());
        // The settings screen, brought back in a new process, opens again after the start.
        Device.newProcess();
        assertEquals(ActivitySetting.class, launch(new Intent(RuntimeEnvironment.getApplication(), ActivitySetting.class)).getClass());
    }
}
