/*
 * Drives the now-playing screen under Robolectric, starting from a home screen with a library
 * already loaded and playback begun with play/pause. The screen is reached through the intent the
 * home control pager fires, built from that intent, and then its next, previous, mode and seek
 * controls are used in turn. After each step the test checks both the shared AudioController
 * singleton and the texts on screen, with a Device.idle pause before the checks that depend on
 * playback.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;



import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import playmode.PlayModeHelper;
import testutil.Device;
import testutil.Screens;

/**
 * The now-playing screen's controls: next, previous, the play mode and the seek bar act on the
 * player, and the screen follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    @Test
    public void nextPreviousModeAndSeekAct() {
        MainActivity main = Screens.startWithLibrary();
        // Play/pause starts playback; the assertions below expect the current song to be Evening
        // once the idle has run.
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        AudioController player = AudioController.getInstance();
        assertEquals("Evening", player.getCurrentMusic().getTitle());

        // The pager's pages are scanned for the one showing Evening and only that page is clicked;
        // the break stops at the first match.
        ViewGroup pages = main.findViewById(R.id.main_control_pager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (Device.texts(pages.getChildAt(i)).contains("Evening")) {
                pages.getChildAt(i).performClick();
                break;
            }
        }
        // The click only records an intent in Robolectric, so MusicPlayActivity is built from it,
        // and setup() carries it through to resumed.
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class, open).setup().get();
        // The same content view is re-read after each step, so the text checks see it update in
        // place.
        View content = screen.findViewById(R.id.music_play_content);

        // Next from Evening is expected to land on Morning and keep playing.
        screen.findViewById(R.id.music_play_next).performClick();
        Device.idle(500);
        assertEquals("Morning", player.getCurrentMusic().getTitle());
        assertTrue(player.isPlaying());
        assertTrue(Device.texts(content).contains("Morning"));

        screen.findViewById(R.id.music_play_previous).performClick();
        Device.idle(500);
        assertEquals("Evening", player.getCurrentMusic().getTitle());
        assertTrue(Device.texts(content).contains("Evening"));

        // The mode button steps from in order to repeat all and shows that mode's icon.
        screen.findViewById(R.id.music_play_mode).performClick();
        // The mode is read back from the player, not the button, so the button must change the
        // model itself.
        assertEquals(1, player.getPlayMode().getRepeatMode());
        // Resource ids are compared, so the icon shown must be the one PlayModeHelper picks for
        // the player's current mode.
        assertEquals(PlayModeHelper.getModeIcon(player.getPlayMode()),
                Shadows.shadowOf(((ImageView) screen.findViewById(R.id.music_play_mode)).getDrawable()).getCreatedFromResId());

        // The window of 80000 to 120000 leaves slack on both sides of the middle; the position is
        // the failure message, so a miss shows where it landed.
        Screens.seekToMiddle(screen);
        int position = player.getPosition();
        assertTrue(String.valueOf(position), position > 80000 && position < 120000);
        // Seeking must not pause playback.
        assertTrue(player.isPlaying());
    }
}
