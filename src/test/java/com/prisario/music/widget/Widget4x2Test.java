/*
 * Adds the player widget the way a user would, from the Widgets screen opened from the drawer,
 * once the launcher has been set to accept pinned widgets. It then checks that the widget's title
 * follows the song the player has as current. A tap on the widget's next button moves the player
 * on and updates the title. The widget's view is taken from the shadow AppWidgetManager each time,
 * so it shows the latest update.
 */
package com.prisario.music.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;

import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import testutil.Device;
import testutil.Screens;

/**
 * The home-screen player widget, added from the drawer's Widgets screen: it shows the playing
 * song, and its next button plays the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class Widget4x2Test {

    /**
     * The title is read from the view the widget manager rendered, not from the player.
     */
    private static String shownTitle(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_tv_music_title)).getText().toString();
    }

    @Test
    public void theWidgetShowsThePlayingSongAndItsNextButtonPlaysTheNextOne() {
        MainActivity main = Screens.startWithLibrary();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager launcher = Shadows.shadowOf(manager);
        // The home screen lets apps pin widgets to it.
        launcher.setRequestPinAppWidgetSupported(true);
        main.openDrawer();
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_widget).performClick();
        ActivityWidget widgets = Screens.follow(main);
        Screens.click(widgets.findViewById(R.id.recycler_view), "Music player");
        // Exactly one widget of this provider is on the home screen after the toast.
        assertEquals("Widget added", ShadowToast.getTextOfLatestToast());
        int[] ids = manager.getAppWidgetIds(new ComponentName(RuntimeEnvironment.getApplication(), Widget4x2.class));
        assertEquals(1, ids.length);

        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(1000);
        AudioController player = AudioController.getInstance();
        String first = player.getCurrentMusic().getTitle();
        // The widget's view is rendered from the last update sent to this widget id.
        View widget = launcher.getViewFor(ids[0]);
        assertEquals(first, shownTitle(widget));

        widget.findViewById(R.id.btnNext).performClick();
        Device.idle(1000);
        String next = player.getCurrentMusic().getTitle();
        assertNotEquals(first, next);
        assertTrue(player.isPlaying());
        // The view is fetched again because the player's switch to the next song reaches the
        // widget as a new update.
        assertEquals(next, shownTitle(launcher.getViewFor(ids[0])));
    }
}
