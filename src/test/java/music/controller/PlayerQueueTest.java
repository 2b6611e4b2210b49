package music.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import playmode.PlayQueue;
import testutil.Device;

/**
 * The queue's moves: edits keep the playing song under the cursor, and removing the playing song
 * goes on with the one after it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerQueueTest {
    private final List<Music> songs = new ArrayList<>();
    private PlayerQueue<Music> queue;

    @Before
    public void setUp() {
        Device.newProcess();
        for (int id = 1; id <= 6; id++) {
            songs.add(new Music(id));
        }
        queue = new PlayerQueue<>(new MusicEquality());
        queue.setListener(PlayQueue.create(1, 1));
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Music music : queue.getItems()) {
            ids.add(music.getId());
        }
        return ids;
    }

    @Test
    public void editsKeepThePlayingSong() {
        queue.replaceItems(songs, 3);
        assertEquals(4, queue.getCurrentItem().getId());

        // A drag moves the playing song; the cursor goes with it, and the next song is the one now after it.
        PlayerQueue.QueueResult moved = queue.swapItems(3, 1);
        assertEquals(Arrays.asList(1, 4, 3, 2, 5, 6), ids());
        assertEquals(1, queue.getCursor());
        assertFalse(moved.isDataChanged());
        queue.moveToNext(false);
        assertEquals(3, queue.getCurrentItem().getId());

        // Removing songs ahead of the playing one keeps it playing.
        queue.replaceItems(songs, 3);
        PlayerQueue.QueueResult removed = queue.processListed(Arrays.asList(songs.get(1), songs.get(2)));
        assertEquals(Arrays.asList(1, 4, 5, 6), ids());
        assertEquals(4, queue.getCurrentItem().getId());
        assertFalse(removed.isDataChanged());
        assertTrue(removed.isQueueChanged());

        // "Play next" lands right after the playing song.
        queue.insertAfterCursor(new Music(9));
        queue.moveToNext(false);
        assertEquals(9, queue.getCurrentItem().getId());
    }

    @Test
    public void removingThePlayingSongGoesOnWithTheNextOne() {
        queue.replaceItems(songs, 2);
        PlayerQueue.QueueResult result = queue.moveTo(2);
        assertEquals(Arrays.asList(1, 2, 4, 5, 6), ids());
        assertEquals(4, queue.getCurrentItem().getId());
        assertTrue(result.isDataChanged());

        // The last song gone, the queue starts over from its first.
        queue.replaceItems(songs, 5);
        queue.moveTo(5);
        assertEquals(1, queue.getCurrentItem().getId());

        queue.clear();
        assertEquals(0, queue.getItemCount());
        assertEquals(null, queue.getCurrentItem());
    }
}
