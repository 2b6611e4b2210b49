/*
 * Plays "Evening" through the app's own screens, then reads what the lyric views and extra windows
 * show, using reflection into LyricView and Robolectric's window manager and notification shadows.
 * playEvening prepares each test and also starts tracking the started activities, so the
 * desktop-lyrics test can stop them all as going to the home screen would. Service work is driven
 * by hand: intents the app starts are taken from the shadow application and fed to a
 * ServiceController. The lines shown follow the play position, so a seek to the middle, 100 s,
 * lands on the 60 s line.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.database.PlaylistDatabase;
import app.util.MusicPreferences;
import lrc.LyricInfo;
import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Reflector;
import testutil.Device;
import testutil.Screens;

/**
 * Lyrics from the now-playing screen: the lyric page follows the song, its settings and offset,
 * the choice and renaming of its file, the desktop lyrics with their lock and the status-bar line.
 * "Evening" (200 s) plays with Evening.lrc beside it: lines at 0 s, 60 s and 150 s.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    /** The screens started and not yet stopped, as the system holds them. */
    private final List<Activity> started = new ArrayList<>();
    /**
     * Set by playEvening; the status-bar test opens the drawer from it.
     */
    private MainActivity main;

    @Test
    public void lyricPageShowsTheLineOfThePlayPosition() {
        // Playback starts near 0 s, so the 0 s line is lit.
        MusicPlayActivity screen = playEvening();
        screen.findViewById(R.id.music_play_lyric).performClick();
        Device.idle(800);
        assertEquals("First light", shownLine(screen.findViewById(R.id.full_lyric_view)));

        screen.findViewById(R.id.full_lyric_back).performClick();
        Device.idle(300);
        // The middle of the 200 s song is 100 s, past the 60 s line and before the 150 s one.
        Screens.seekToMiddle(screen);
        screen.findViewById(R.id.music_play_lyric).performClick();
        Device.idle(800);
        assertEquals("Long shadows", shownLine(screen.findViewById(R.id.full_lyric_view)));
    }

    @Test
    public void lyricSettingsOffsetAndAnotherFile() throws Exception {
        MusicPlayActivity screen = playEvening();
        // Its lines differ from Evening.lrc, so the later switch to this file can be seen.
        lrc("Evening live", "[00:00.00]Live intro\n[01:00.00]Live shadows\n");
        screen.findViewById(R.id.music_play_lyric).performClick();
        Device.idle(800);
        LyricView lyricView = screen.findViewById(R.id.full_lyric_view);

        Screens.click(screen.findViewById(R.id.main_fragment_container), "Lyric settings");
        View settings = Screens.dialog(screen);
        Screens.click(settings, "Lyric timing");
        View adjust = Screens.dialog(screen);
        // +0.1s lights each line 0.1 s sooner.
        assertTrue(Device.texts(adjust.findViewById(R.id.lrc_time_forward)).contains("0.1s earlier"));
        // Tapped with a down and up pair rather than performClick, so the button receives real
        // touch events.
        tap(adjust.findViewById(R.id.lrc_time_forward));
        assertTrue(Device.texts(adjust).contains("Lyric offset : +0.1s"));
        // The view holds the offset in milliseconds, so +0.1 s is 100.
        assertEquals(100, (int) ReflectionHelpers.getField(lyricView, "timeOffset"));
        Screens.click(adjust, "Close");
        // The stored offset is read from the song only after the dialog closes and time has
        // passed.
        Device.idle(1800);
        assertEquals(100, evening().getLyricOffset());

        Screens.click(screen.findViewById(R.id.main_fragment_container), "Find lyrics");
        Screens.click(Screens.dialog(screen), "Choose a lyric file");
        ActivityLyricList list = Screens.follow(screen);
        View rows = list.findViewById(R.id.recyclerview);
        // A long press opens the file's menu, while a short press picks the file.
        Screens.row(rows, "Evening live.lrc").performLongClick();
        Screens.click(Screens.dialog(list), "Rename");
        View rename = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) ((ViewGroup) rename.findViewById(R.id.dialog_manager_content)).getChildAt(0)).setText("Evening night");
        Screens.click(rename, "OK");
        Device.idle(2000);
        // The toast confirms the rename before the file is looked up under its new name.
        assertEquals("Renamed", ShadowToast.getTextOfLatestToast());

        Screens.row(rows, "Evening night.lrc").performClick();
        Device.idle(800);
        assertTrue(list.isFinishing());
        assertTrue(evening().getLyricPath().endsWith("Evening night.lrc"));
        // The view now shows the renamed file's first line, because the position is still before
        // that file's 60 s line.
        assertEquals("Live intro", shownLine(lyricView));
    }

    @Test
    public void desktopLyricsShowTheLineAndUnlockFromTheNotification() throws Exception {
        MusicPlayActivity screen = playEvening();
        // This is the intent with which playback started the service. Building the service from it
        // and running startCommand with start id 1 gives a live service, to which the test sends
        // its later commands itself.
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, start).create().startCommand(0, 1);
        // Overlays must be allowed before the desktop lyrics window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.music_play_lyric).performClick();
        Device.idle(800);
        Screens.click(screen.findViewById(R.id.main_fragment_container), "Lyric settings");
        Screens.dialog(screen).findViewById(R.id.lyric_desk_select).performClick();

        // Home: the overlay shows over other apps.
        for (Activity activity : new ArrayList<>(started)) {
            // Pausing and then stopping each started screen leaves the app in the background. The
            // loop runs over a copy because onActivityStopped removes entries from started while
            // the loop runs.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            Reflector.reflector(ActivityReflector.class, activity).performStop(true, "stop()");
        }
        Device.idle(800);
        // The desktop lyrics window is found among all windows by its lyric view id.
        View overlay = overlay(R.id.desk_lrc_view);
        assertEquals("First light", shownLine(overlay.findViewById(R.id.desk_lrc_view)));

        overlay.findViewById(R.id.desk_lrc_lock).performClick();
        Device.idle(300);
        // Locking sets FLAG_NOT_TOUCHABLE on the window, so touches pass to whatever lies beneath.
        assertTrue(touchesPassThrough(overlay));
        // The lock hint appears as a one-text window, read the same way as the status-bar line.
        assertEquals("Desktop lyrics locked. Unlock them from the notification", textWindow());
        Notification.Action unlock = action("Unlock lyrics");
        assertNotNull(unlock);

        // The action's pending intent is unwrapped to the intent it holds and sent to the service
        // as command 2, as pressing the notification button would.
        service.withIntent(Shadows.shadowOf(unlock.actionIntent).getSavedIntent()).startCommand(0, 2);
        Device.idle(300);
        assertFalse(touchesPassThrough(overlay));
        // Once unlocked, the notification no longer has the unlock action.
        assertNull(action("Unlock lyrics"));

        // The classic notification's mode button unlocks them the same way.
        MusicPreferences.getInstance().putBoolean("old_notification", true);
        overlay.findViewById(R.id.desk_lrc_lock).performClick();
        Device.idle(300);
        // With the classic notification, the hint points to its unlock button instead.
        assertEquals("Desktop lyrics locked. Unlock them with the unlock button in the notification", textWindow());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Context system = RuntimeEnvironment.getApplication();
        // The classic notification's content is a RemoteViews; applying it builds real views whose
        // buttons can be clicked.
        View classic = Shadows.shadowOf(manager).getAllNotifications().get(0).contentView.apply(system, new FrameLayout(system));
        classic.findViewById(R.id.notify_mode).performClick();
        // The click only records a started-service intent; handing that intent to the controller
        // as command 3 makes the service act on it.
        service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 3);
        Device.idle(300);
        assertFalse(touchesPassThrough(overlay));
    }

    @Test
    public void statusBarLyricShowsTheLineAndFollowsASeek() {
        MusicPlayActivity screen = playEvening();
        ShadowSettings.setCanDrawOverlays(true);
        main.openDrawer();
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_setting).performClick();
        ActivitySetting setting = Screens.follow(main);
        Screens.click(setting.getWindow().getDecorView(), "Status bar lyrics");
        ActivityStatusBarLyrics statusBar = Screens.follow(setting);
        Screens.click(statusBar.getWindow().getDecorView(), "Show lyrics in the status bar");
        Device.idle(800);
        // Turning the option on shows the current line, the 0 s one, in a window over other apps.
        assertEquals("First light", textWindow());

        // The shown text switched to the title and back to the lyric shows the line at once.
        for (String content : new String[]{"Song title", "Lyric line"}) {
            // Each pass reopens the Shown text choice, so the loop checks a switch to the title
            // and then back to the lyric, each one shown without waiting.
            Screens.click(statusBar.getWindow().getDecorView(), "Shown text");
            Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), content);
            assertEquals(content.equals("Song title") ? "Evening" : "First light", textWindow());
        }

        Screens.seekToMiddle(screen);
        // After the seek to 100 s, the status-bar line moves to the 60 s line.
        assertEquals("Long shadows", textWindow());
    }

    /**
     * Starts the app with the library and Evening.lrc, plays "Evening" from the mini player and
     * opens the now-playing screen from it.
     */
    private MusicPlayActivity playEvening() {
        // Registered before the app starts so that every screen it opens is recorded; started
        // holds each screen between its start and its stop.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        main = Screens.startWithLibrary();
        // lrc does not create the Music folder, so the file is written only after the library is
        // set up.
        lrc("Evening", "[00:00.00]First light\n[01:00.00]Long shadows\n[02:30.00]Night falls\n");
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        assertEquals("Evening", AudioController.getInstance().getCurrentMusic().getTitle());
        ViewGroup pages = main.findViewById(R.id.main_control_pager);
        // Only the pager page showing Evening is clicked, and that click opens the now-playing
        // screen that follow returns.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (Device.texts(pages.getChildAt(i)).contains("Evening")) {
                pages.getChildAt(i).performClick();
            }
        }
        return Screens.follow(main);
    }

    private static void lrc(String name, String text) {
        // No folder is created here, so Files.write fails if Music is missing, and any failure is
        // rethrown unchecked.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music");
        try {
            Files.write(new File(dir, name + ".lrc").toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "Evening" as the library holds it. */
    private static Music evening() {
        // The set is read again on each call, so later changes such as the offset and the lyric
        // path are seen.
        for (Music music : PlaylistDatabase.getInstance().getMusicsInSet(-1)) {
            if ("Evening".equals(music.getTitle())) {
                return music;
            }
        }
        // Failing here, rather than returning null, points straight at the missing song.
        throw new AssertionError("No Evening in the library");
    }

    /** The line a lyric view highlights, or null. */
    private static String shownLine(LyricView view) {
        LyricInfo info = ReflectionHelpers.getField(view, "lyricInfo");
        int index = ReflectionHelpers.getField(view, "currentIndex");
        // An index below zero means no line is lit, and that returns null just as a view with no
        // lyrics does.
        return info == null || index < 0 ? null : info.getLine(index).getText();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at (1, 1) inside the view, and the up event follows the down by 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 1, 1, 0));
        Device.idle(300);
    }

    /** The windows the app shows: its screens and those over other apps. */
    private static List<View> overlays() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow keeps every view added as a window, screens and
        // overlays alike.
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    /**
     * Returns the first window that contains the id, or null if none does.
     */
    private static View overlay(int id) {
        for (View view : overlays()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /** The text of the last window of one text view: the status-bar lyric, or a toast over other apps. */
    private static String textWindow() {
        String line = null;
        for (View view : overlays()) {
            if (view instanceof TextView) {
                // Later windows overwrite earlier ones, so the result is the last one-text window,
                // or null when there is none.
                line = ((TextView) view).getText().toString();
            }
        }
        return line;
    }

    private static boolean touchesPassThrough(View window) {
        // True when the window's flags include FLAG_NOT_TOUCHABLE.
        return (((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    /** The action of the player notification with this title, or null. */
    private static Notification.Action action(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken as the player's.
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        for (Notification.Action action : notification.actions) {
            // contentEquals is used because an action title is a CharSequence, not necessarily a
            // String.
            if (title.contentEquals(action.title)) {
                return action;
            }
        }
        return null;
    }
}
