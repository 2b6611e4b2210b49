/*
 * Plays a song, sets a one-minute custom sleep time from the drawer, and advances the main
 * looper's clock. This checks the countdown in the drawer and that playback stops when the
 * countdown runs out.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import music.controller.SleepTimer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import testutil.Device;

/**
 * The sleep timer set from the drawer: the drawer shows the time left, and playback stops when
 * it runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySleepTest {

    @Test
    public void playbackStopsWhenTheTimerRunsOut() {
        File dir = Device.install();
        Device.addSong(dir, 11, "Morning", "Ann", "First", "Pop", 180000);
        MainActivity main = Device.start();
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        AudioController player = AudioController.getInstance();
        assertTrue(player.isPlaying());

        main.openDrawer();
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_sleep).performClick();
        // The drawer only asks for the sleep screen. The test builds that activity itself from the
        // started intent.
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class, open).setup().get();
        // The custom entry is then given 1, which the drawer shows as 01:00, so the entry counts
        // minutes.
        sleep.findViewById(R.id.sleep_item_custom).performClick();
        ((EditText) sleep.findViewById(R.id.sleep_item_custom_edit)).setText("1");
        // Going back applies the time and closes the sleep screen.
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());
        assertTrue(Device.texts(main.findViewById(R.id.main_menu_container)).contains("01:00"));

        // After thirty seconds of looper time, half a minute is left and the song still plays.
        Shadows.shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(Device.texts(main.findViewById(R.id.main_menu_container)).contains("00:30"));
        assertTrue(player.isPlaying());
        // Another 31 seconds takes the clock to 61 seconds, one past the end.
        Shadows.shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Device.idle(500);
        assertFalse(player.isPlaying());
        assertEquals(SleepTimer.STATE_IDLE, SleepTimer.getInstance().getState());
        // Once the timer is idle, no time is shown.
        assertFalse(Device.texts(main.findViewById(R.id.main_menu_container)).toString().contains("00:"));
    }
}
