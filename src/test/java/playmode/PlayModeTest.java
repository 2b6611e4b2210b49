/*
 * Tests the play modes at two levels. First, the mode button's cycle through PlayModeHelper and
 * AudioController, and that the choice is saved in the preferences. Then the order rules each
 * PlayQueue mode applies as a PlayerQueue's listener: repeat one, play in order, repeat all and
 * shuffle, each built by PlayQueue.create with the type and repeat pair the tests name. Each queue
 * holds songs with ids 1 to n and a cursor at a given index. moveToNext(true) stands for a song
 * reaching its end and moveToNext(false) for a tap on next.
 */
package playmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.util.MusicPreferences;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import music.controller.AudioController;
import music.controller.MusicEquality;
import music.controller.PlayerQueue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Device;

/**
 * The play modes: the order the mode button steps through, and which song each mode plays next.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh process, so the mode cycle always begins from the same
        // saved mode.
        Device.newProcess();
    }

    /**
     * The index is zero-based, so index 1 in a three-song queue starts on song 2.
     */
    private static PlayerQueue<Music> queue(int songs, int index, PlayQueue<Music> mode) {
        List<Music> list = new ArrayList<>();
        for (int id = 1; id <= songs; id++) {
            list.add(new Music(id));
        }
        PlayerQueue<Music> queue = new PlayerQueue<>(new MusicEquality());
        queue.setListener(mode);
        queue.replaceItems(list, index);
        return queue;
    }

    @Test
    public void modeButtonStepsThroughTheFourModesAndTheChoiceIsKept() {
        AudioController player = AudioController.getInstance();
        // Each pair is the type and repeat mode expected after one more tap, in the order the
        // button steps.
        int[][] expected = {{1, 1}, {0, 1}, {1, 0}, {1, 2}};
        for (int[] mode : expected) {
            player.setPlayMode(PlayModeHelper.nextMode());
            assertEquals(mode[0], player.getPlayMode().getType());
            assertEquals(mode[1], player.getPlayMode().getRepeatMode());
            assertEquals(player.getPlayMode(), PlayModeHelper.currentMode());
        }
        // The value saved after the fourth tap is 1, so the choice outlives the AudioController.
        assertEquals(1, MusicPreferences.getInstance().getPlayMode());
    }

    @Test
    public void eachOrderModeDecidesWhatFollows() {
        // Single repeats the song when it ends; a tap on next still moves on.
        PlayerQueue<Music> single = queue(3, 1, PlayQueue.create(1, 0));
        // At its end the song stays: song 2 again, while a tap moves on to 3.
        single.moveToNext(true);
        assertEquals(2, single.getCurrentItem().getId());
        single.moveToNext(false);
        assertEquals(3, single.getCurrentItem().getId());

        // In order, the end of the list goes back to the first song and stops there.
        PlayerQueue<Music> order = queue(3, 2, PlayQueue.create(1, 2));
        // From index 2, song 3, the end of the list reports no success but leaves the cursor on
        // song 1.
        PlayerQueue.QueueResult end = order.moveToNext(true);
        assertFalse(end.isSucceed());
        assertEquals(1, order.getCurrentItem().getId());

        // Repeat all goes round; previous from the first song goes to the last.
        PlayerQueue<Music> cycle = queue(3, 2, PlayQueue.create(1, 1));
        // From song 3, repeat all wraps to song 1 and succeeds, and previous wraps back to 3.
        assertTrue(cycle.moveToNext(true).isSucceed());
        assertEquals(1, cycle.getCurrentItem().getId());
        cycle.moveToPrevious();
        assertEquals(3, cycle.getCurrentItem().getId());
    }

    @Test
    public void shufflePlaysEachSongOncePerRoundAndNoneTwiceInARow() {
        // Every size and every start is tried. A round is as many steps as there are songs, and
        // the set holds the songs of the current round.
        for (int songs : new int[]{2, 3, 5}) {
            for (int start = 0; start < songs; start++) {
                PlayerQueue<Music> shuffle = queue(songs, start, PlayQueue.create(0, 1));
                int last = shuffle.getCurrentItem().getId();
                Set<Integer> round = new HashSet<>();
                round.add(last);
                // The steps run up to three times the count minus one, so only the first two
                // rounds are checked for size. For two songs, that is at steps 2 and 4.
                for (int step = 1; step < songs * 3; step++) {
                    shuffle.moveToNext(true);
                    int id = shuffle.getCurrentItem().getId();
                    // Two songs in a row must differ, even across the boundary between rounds.
                    assertNotEquals(songs + " songs from " + start, last, id);
                    if (step % songs == 0) {
                        assertEquals(songs, round.size());
                        round.clear();
                    }
                    round.add(id);
                    last = id;
                }
            }
        }
    }

    @Test
    public void playNextOnTheLastSongOfAShuffleRoundPlaysTheChosenSong() {
        // After four moves from any start, the fifth and last song of the round is playing.
        for (int start = 0; start < 5; start++) {
            PlayerQueue<Music> shuffle = queue(5, start, PlayQueue.create(0, 1));
            for (int step = 1; step < 5; step++) {
                shuffle.moveToNext(true);
            }
            shuffle.insertAfterCursor(new Music(9));
            // The inserted song plays next, even though a new shuffle round would begin here.
            shuffle.moveToNext(true);
            assertEquals("from " + start, 9, shuffle.getCurrentItem().getId());
        }
    }
}
