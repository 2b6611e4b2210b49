/*
 * Builds a playlist "Road" from two songs, opens its row menu on the playlists page, and checks
 * each menu action against the player's queue, the playlist database and the page's texts. Every
 * test starts from openPlaylists, which also sets the road field so that a test can still use the
 * playlist's id after deleting it. The queue helper turns the player's queue into titles, so a
 * whole order can be checked in one assertion.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import app.database.PlaylistDatabase;
import com.prisario.music.activity.ActivityAlbum;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Device;
import testutil.Screens;

/**
 * The menu of a playlist, opened from the more button of its row on the playlists page, and what
 * its actions do.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSetMenuDialogTest {

    /**
     * Set by openPlaylists. It is a field because the delete test still needs its id once the
     * playlist is gone.
     */
    private MusicSet road;

    /** The playlists page with "Road" holding Night and Morning, in that order. */
    private ActivityAlbum openPlaylists() {
        MainActivity main = Screens.startWithLibrary();
        PlaylistDatabase db = PlaylistDatabase.getInstance();
        // Set -1 lists Evening, Morning and Night in that order, as the expected queues below
        // show. So index 2 is Night and index 1 is Morning, which puts Night first in the
        // playlist.
        List<Music> all = db.getMusicsInSet(-1);
        road = db.createPlaylist("Road");
        db.addMusicsToSet(Arrays.asList(all.get(2), all.get(1)), road);
        main.findViewById(R.id.main_info_playlist).performClick();
        return Screens.follow(main);
    }

    private static View openMenu(ActivityAlbum playlists, String name) {
        // Taps the more button inside the row named name and returns the dialog that opens, the
        // menu whose actions the tests click by label.
        Screens.row(playlists.findViewById(R.id.main_fragment_container), name).findViewById(R.id.music_item_menu).performClick();
        return Screens.dialog(playlists);
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        // Titles in queue order, so one assertion checks both the order and the length.
        for (Music music : AudioController.getInstance().getMusicListCopy(false)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    @Test
    public void playPlaysThePlaylist() {
        ActivityAlbum playlists = openPlaylists();

        Screens.click(openMenu(playlists, "Road"), "Play");
        Device.idle(1000);

        assertEquals(Arrays.asList("Night", "Morning"), queue());
        // Play starts from the playlist's own first song, Night, not from the first song of set
        // -1.
        assertEquals("Night", AudioController.getInstance().getCurrentMusic().getTitle());
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void enqueueAppendsThePlaylist() {
        ActivityAlbum playlists = openPlaylists();
        // Evening alone is queued and playing first. This shows that the playlist goes after it
        // and that the current song does not change.
        AudioController.getInstance().playList(PlaylistDatabase.getInstance().getMusicsInSet(-1).subList(0, 1), 0);
        Device.idle(500);

        Screens.click(openMenu(playlists, "Road"), "Add to queue");
        Device.idle(500);

        // Night and Morning come after Evening in the playlist's order: they are appended, not put
        // ahead of the playing song.
        assertEquals(Arrays.asList("Evening", "Night", "Morning"), queue());
        assertEquals("Evening", AudioController.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void renameRenamesThePlaylist() {
        ActivityAlbum playlists = openPlaylists();

        Screens.click(openMenu(playlists, "Road"), "Rename playlist");
        View dialog = Screens.dialog(playlists);
        EditText name = dialog.findViewById(R.id.new_playlist_edittext);
        // The rename dialog opens filled in with the current name.
        assertEquals("Road", name.getText().toString());
        name.setText("Trip");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(800);

        // Road is the only playlist, so index 0 is the renamed one.
        assertEquals("Trip", PlaylistDatabase.getInstance().getPlaylists(false).get(0).getName());
        // The page shows the new name without being reopened, and the row still counts two tracks.
        assertEquals(Arrays.asList("PLAYLISTS", "Trip", "2 tracks"), Device.texts(playlists.findViewById(R.id.main_fragment_container)));
    }

    @Test
    public void deleteDeletesThePlaylistAndKeepsItsSongs() {
        ActivityAlbum playlists = openPlaylists();

        Screens.click(openMenu(playlists, "Road"), "Delete playlist");
        Screens.dialog(playlists).findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(800);

        // The playlist and its members are gone, while set -1 still counts all three songs, so the
        // delete removed none of them from there.
        assertTrue(PlaylistDatabase.getInstance().getPlaylists(false).isEmpty());
        assertEquals(0, PlaylistDatabase.getInstance().getMusicCount(road.getId()));
        assertEquals(3, PlaylistDatabase.getInstance().getMusicCount(-1));
        // Only the page heading is left once the row is removed.
        assertEquals(Arrays.asList("PLAYLISTS"), Device.texts(playlists.findViewById(R.id.main_fragment_container)));
    }
}
