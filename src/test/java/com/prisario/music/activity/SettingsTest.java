/*
 * Checks that settings changed on the settings screen show their effect elsewhere in the app.
 * openSettings reaches that screen through the drawer each time it is needed. The first test
 * changes the library tabs, the notification style and the crossfade, then reads them back from
 * the library's tab bar, from fields of AudioController's player reached by reflection, and from
 * the notification that a MusicPlayService started by hand posts. The second test turns
 * notifications off and checks that both notification rows ask for them. The third test follows
 * the player's MediaPlayer shadow through a faded pause and then a plain resume.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import testutil.Device;
import testutil.Screens;

/**
 * Settings opened from the drawer whose effect shows elsewhere: the library tabs, the classic
 * notification style, the crossfade and the fade on play and pause.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each call opens a new settings screen, so a test that finished the previous one can reopen
     * it to see values read back from what was saved.
     */
    private static ActivitySetting openSettings(MainActivity main) {
        main.openDrawer();
        // Drawing frames for 800 ms lets the drawer's slide finish, so the settings row can take
        // the click.
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_setting).performClick();
        return Screens.follow(main);
    }

    /**
     * Tab titles are read in tab-bar order; a tab with no text becomes the string "null".
     */
    private static List<String> tabs(ActivityAlbum library) {
        TabLayout tabs = library.findViewById(R.id.tab_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    @Test
    public void libraryTabsNotificationStyleAndCrossfadeTakeEffect() {
        MainActivity main = Screens.startWithLibrary();
        ActivitySetting settings = openSettings(main);
        View content = settings.findViewById(android.R.id.content);
        // Notifications are allowed on this device, so the row that asks for them is off.
        assertFalse(settings.findViewById(R.id.preference_use_notification).isEnabled());

        Screens.click(content, "Library tabs");
        View tabDialog = Screens.dialog(settings);
        // Tapping the select control on the ARTISTS row turns that tab off: later checks expect
        // only Tracks, Albums and Genres.
        Screens.row(tabDialog, "ARTISTS").findViewById(R.id.tab_manager_item_select).performClick();
        tabDialog.findViewById(R.id.dialog_button_ok).performClick();

        Screens.click(content, "Classic notification style");
        assertTrue(settings.findViewById(R.id.preference_use_old_notification).isSelected());

        Screens.click(content, "Crossfade");
        View fadeDialog = Screens.dialog(settings);
        ((SeekBar) fadeDialog.findViewById(R.id.fade_duration_seek)).setProgress(6);
        // A seek progress of 6 shows as "5 seconds" on the row and becomes a fadeDuration of 5000
        // ms in the player.
        fadeDialog.findViewById(R.id.dialog_confirm).performClick();
        Device.idle(300);
        assertTrue(Device.texts(content).contains("5 seconds"));
        // Finishing this screen and opening a new one shows that the tab order summary comes from
        // the saved choice and not from this screen's state.
        settings.finish();

        assertTrue(Device.texts(openSettings(main).findViewById(android.R.id.content)).contains("Tab order: Tracks, Albums, Genres"));
        ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(0).performClick();
        // The first cell of the home grid opens the library, whose tab bar follows the saved order
        // without Artists.
        assertEquals(Arrays.asList("TRACKS", "ALBUMS", "GENRES"), tabs(Screens.follow(main)));

        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        Object player = ReflectionHelpers.getField(AudioController.getInstance(), "player");
        // Only after play starts does the player's controller have the fade length to read; the
        // field names "player", "controller" and "fadeDuration" must match the app's code.
        assertEquals(5000, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(player, "controller"), "fadeDuration"));

        // Robolectric records the started service but does not run it, so the test builds
        // MusicPlayService from that intent and delivers a start command itself.
        Intent start = Shadows.shadowOf(main.getApplication()).getNextStartedService();
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class, start).create().startCommand(0, 1).get();
        Device.idle(500);
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        // The classic style is the app's own layout rather than the system's media template.
        assertNotNull(shown.contentView);
        // A notification with no actions array counts as zero actions, the same as an empty array.
        assertEquals(0, shown.actions == null ? 0 : shown.actions.length);
    }

    @Test
    public void withNotificationsOffTheRowsAskForThem() {
        MainActivity main = Screens.startWithLibrary();
        // Notifications are turned off after the app has started and before settings opens, so the
        // screen reads the new state when it is built.
        Shadows.shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ActivitySetting settings = openSettings(main);
        View content = settings.findViewById(android.R.id.content);

        Screens.click(content, "Classic notification style");
        assertFalse(settings.findViewById(R.id.preference_use_old_notification).isSelected());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Device.texts(ask.getWindow().getDecorView()).contains(
                "Turn on Notifications for this app to show the playback notification."));
        // Dismissing this dialog means the later check sees a dialog only if the next click shows
        // a new one.
        ask.dismiss();

        Screens.click(content, "Playback notification");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fadeOnPlayAndPauseTurnedOffWhilePausedPlaysAtFullVolume() {
        MainActivity main = Screens.startWithLibrary();
        ActivitySetting settings = openSettings(main);
        View content = settings.findViewById(android.R.id.content);
        // This first click turns fading on, so the pause below fades out.
        Screens.click(content, "Fade on play and pause");
        settings.finish();

        View playPause = main.findViewById(R.id.main_control_play_pause);
        playPause.performClick();
        Device.idle(500);
        // The shadow of the player core's own MediaPlayer shows the real play state and channel
        // volumes.
        Object core = ReflectionHelpers.getField(ReflectionHelpers.getField(AudioController.getInstance(), "player"), "core");
        ShadowMediaPlayer shadow = Shadows.shadowOf((MediaPlayer) ReflectionHelpers.getField(core, "mediaPlayer"));
        // The pause fades out to silence before the song stops.
        playPause.performClick();
        // The pause waits for the fade to end, so the state is polled every 200 ms for up to 50
        // rounds.
        for (int i = 0; i < 50 && shadow.getState() != ShadowMediaPlayer.State.PAUSED; i++) {
            Device.idle(200);
        }
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        // A left volume of 0 at the moment of pausing shows that the fade ran all the way down.
        assertEquals(0f, shadow.getLeftVolume(), 0f);

        settings = openSettings(main);
        // This second click turns fading off again while the song stays paused at volume 0.
        Screens.click(settings.findViewById(android.R.id.content), "Fade on play and pause");
        settings.finish();
        playPause.performClick();
        for (int i = 0; i < 50 && shadow.getState() != ShadowMediaPlayer.State.STARTED; i++) {
            Device.idle(200);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // With fading off, play sets both channels straight to 1 instead of leaving them at the 0
        // the fade-out left.
        assertEquals(1f, shadow.getLeftVolume(), 0f);
        assertEquals(1f, shadow.getRightVolume(), 0f);
    }
}
