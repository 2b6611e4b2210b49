/*
 * Opens the player's secondary screens from their buttons in one sequence. Two songs are installed
 * and playback is started from home. On the now-playing screen, the queue button shows the queue
 * over the content and back brings the content back. From the drawer, the drive-mode entry leads
 * to the warning screen, confirming it leads to drive mode, and drive mode's queue button leads to
 * the queue activity. Each activity is built from the intent Robolectric recorded for it, not
 * started for real.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.List;

import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import testutil.Device;

/**
 * The player's screens open from their buttons: the queue over the now-playing screen, and from
 * the drawer drive mode (its warning first, while set) with its queue screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    @Test
    public void queueAndDriveScreensOpenFromTheirButtons() {
        File dir = Device.install();
        Device.addSong(dir, 11, "Morning", "Ann", "First", "Pop", 180000);
        Device.addSong(dir, 12, "Evening", "Ann", "First", "Pop", 200000);
        MainActivity main = Device.start();
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);

        // Built with no intent, so what it shows comes from the state the play/pause click left
        // behind.
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        player.findViewById(R.id.music_play_queue).performClick();
        Device.idle(300);
        List<String> queue = Device.texts(player.findViewById(R.id.main_fragment_container));
        // The header must read (1/2) for the two installed songs, and the list must include
        // Morning.
        assertTrue(queue.toString(), queue.contains("Playing queue (1/2)") && queue.contains("Morning"));
        // While the queue covers it, the content is INVISIBLE rather than GONE, and back must
        // restore it instead of finishing the activity.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.music_play_content).getVisibility());
        player.onBackPressed();
        Device.idle(300);
        assertEquals(View.VISIBLE, player.findViewById(R.id.music_play_content).getVisibility());

        main.openDrawer();
        // The drawer is given frames to open so its drive-mode entry can take the click.
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_drive_mode).performClick();
        // The first time, the drawer must start the warning screen, not drive mode.
        Intent remind = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDriveRemind.class.getName(), remind.getComponent().getClassName());
        ActivityDriveRemind warning = Robolectric.buildActivity(ActivityDriveRemind.class, remind).setup().get();
        warning.findViewById(R.id.drive_warning_confirm).performClick();
        // Confirming finishes the warning, and the drive-mode intent it started is read from the
        // warning's own shadow.
        assertTrue(warning.isFinishing());
        ActivityDriveMode drive = Robolectric.buildActivity(ActivityDriveMode.class, Shadows.shadowOf(warning).getNextStartedActivity()).setup().get();
        Device.idle(300);
        // Drive mode's list must show Evening once its fragment has loaded.
        assertTrue(Device.texts(drive.findViewById(R.id.main_fragment_container)).contains("Evening"));

        drive.findViewById(R.id.drive_mode_queue).performClick();
        // Drive mode's queue button opens a separate queue activity, not a fragment over drive
        // mode.
        Intent queueScreen = Shadows.shadowOf(drive).getNextStartedActivity();
        ActivityMusicQueue musicQueue = Robolectric.buildActivity(ActivityMusicQueue.class, queueScreen).setup().get();
        Device.idle(300);
        // The queue activity shows the same (1/2) header that the queue fragment showed.
        assertTrue(Device.texts(musicQueue.findViewById(R.id.main_fragment_container)).contains("Playing queue (1/2)"));

        // The warning confirmed, the drawer opens drive mode at once.
        main.findViewById(R.id.slidingmenu_drive_mode).performClick();
        assertEquals(ActivityDriveMode.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
