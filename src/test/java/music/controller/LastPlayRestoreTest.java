/*
 * Plays, moves to the next song, reorders the queue, seeks and pauses, then drops the app's
 * in-memory state with Device.newProcess and starts it again. The restored AudioController must
 * give back the same queue order, the paused song and its position, and must not be playing. A
 * second restart with a saved song id that the queue does not hold checks the fallback to the
 * queue's start at position 0.
 */
package music.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.util.MusicPreferences;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Device;
import testutil.Screens;

/**
 * The next start brings back the last play: the queue in its order, the song and where it was
 * paused, ready to go on from there; a saved song no longer queued starts the queue over.
 */
@RunWith(RobolectricTestRunner.class)
public class LastPlayRestoreTest {

    @Test
    public void theNextStartBringsBackTheQueueTheSongAndItsPosition() {
        MainActivity main = Screens.startWithLibrary();
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        AudioController player = AudioController.getInstance();
        // The expected order Night, Morning, Evening, with Morning playing, is what remains once
        // positions 0 and 2 trade places and the playing song keeps its index.
        player.playNext();
        player.swapMusic(0, 2);
        player.releaseHelper();
        player.seekTo(60000, false);
        Device.idle(500);
        player.pause();
        // Two seconds let the pause finish before the old process is dropped.
        Device.idle(2000);

        // Only static state is dropped; saved preferences and the database stay, as they would
        // across a real restart.
        Device.newProcess();
        main = Device.start();
        player = AudioController.getInstance();
        assertEquals(Arrays.asList("Night", "Morning", "Evening"), titles(player.getMusicListCopy(true)));
        assertEquals("Morning", player.getCurrentMusic().getTitle());
        assertFalse(player.isPlaying());
        int position = player.getPosition();
        // The position may run a little past 60000 before the pause, so anything from 60000 up to
        // 63000 passes.
        assertTrue(String.valueOf(position), position >= 60000 && position < 63000);
        View miniPlayer = main.findViewById(R.id.main_bottom_control_container);
        assertTrue(Device.texts(miniPlayer).contains("Morning"));
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        assertTrue(player.isPlaying());
        assertTrue(player.getPosition() >= position);

        // Song 99 is not in the queue, so the restore ignores its saved 5000 ms and starts at
        // index 0, position 0.
        MusicPreferences.getInstance().setMusicProgress(99, 5000);
        Device.newProcess();
        Device.start();
        player = AudioController.getInstance();
        assertEquals(0, player.getPlayIndex());
        assertEquals("Night", player.getCurrentMusic().getTitle());
        assertEquals(0, player.getPosition());
    }

    /**
     * Titles keep the queue's order, so the list compares position by position.
     */
    private static List<String> titles(List<Music> songs) {
        List<String> titles = new ArrayList<>();
        for (Music music : songs) {
            titles.add(music.getTitle());
        }
        return titles;
    }
}
