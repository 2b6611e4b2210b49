package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.util.MusicPreferences;
import java.time.Duration;
import lockscreen.LockScreenClock;
import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;
import testutil.Device;
import testutil.Screens;

/**
 * The lock-screen player: turned on in the settings, it opens when the screen comes on while a
 * song plays, also after the app was started anew.
 */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Test
    public void afterANewStartTheScreenComingOnShowsThePlayingSong() {
        MainActivity main = Screens.startWithLibrary();
        // The user allows the app to show over other apps, which the lock screen needs.
        ShadowSettings.setCanDrawOverlays(true);
        main.openDrawer();
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_setting).performClick();
        ActivitySetting settings = Screens.follow(main);
        Screens.click(settings.findViewById(R.id.preference_lock_screen), "Lock screen player");
        assertTrue(MusicPreferences.getInstance().isLockScreen());

        Device.newProcess();
        main = Device.start();
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        assertTrue(AudioController.getInstance().isPlaying());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

        LockActivity lock = Screens.follow(main);
        String title = AudioController.getInstance().getCurrentMusic().getTitle();
        assertEquals(title, ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
    }

    @Test
    public void theClockTicksOnceAMinute() {
        MainActivity main = Screens.startWithLibrary();
        LockScreenClock clock = new LockScreenClock(main, 1);
        int[] ticks = new int[1];
        clock.setListener((date, time) -> ticks[0]++);
        clock.startTicking();
        // The first tick comes at once, the next two on the next two minute boundaries.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        clock.stopTicking();
        assertEquals(3, ticks[0]);
    }
}
