/*
 * Runs the playlist database against a library of three scanned songs, Evening, Morning and Night,
 * which Screens.startWithLibrary sets up before each test. Sets are addressed by negative kind
 * numbers and playlists by positive ids. Each test asserts titles in the order the database
 * returns them. Favourites live in playlist 1, and the last test runs a real rescan through
 * ScanMusicActivity.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.MusicPreferences;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import media.plus.music.musicplayer.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testutil.Device;
import testutil.Screens;

/**
 * The library's set rules on a scanned library: which songs each set holds and how many sets
 * there are, hidden folders and songs, favourites, playlist order, and what a rescan keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    /**
     * Fresh for each test, taken after the library is scanned.
     */
    private PlaylistDatabase db;
    private final Map<String, Music> songs = new HashMap<>();

    @Before
    public void scanLibrary() {
        Screens.startWithLibrary();
        db = PlaylistDatabase.getInstance();
        // Keys the songs by title so tests pick them by name; the fixture's titles must be unique,
        // or one entry would overwrite another.
        for (Music music : db.getMusicsInSet(-1)) {
            songs.put(music.getTitle(), music);
        }
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private List<Music> songs(String... titles) {
        List<Music> list = new ArrayList<>();
        for (String title : titles) {
            list.add(songs.get(title));
        }
        return list;
    }

    /**
     * The folder a song's file sits in, which is the name of its kind -6 set.
     */
    private String folderOf(String title) {
        return new File(songs.get(title).getPath()).getParent();
    }

    @Test
    public void setsHoldTheirSongsAndCount() {
        // Set -1 lists every visible song by title. Kinds -4, -5, -6 and -8 group the songs under
        // the names "Ann", "Second", the folder and "Pop".
        assertEquals(Arrays.asList("Evening", "Morning", "Night"), titles(db.getMusicsInSet(-1)));
        assertEquals(Arrays.asList("Evening", "Morning"), titles(db.getMusics(new MusicSet(-4, "Ann", 0))));
        assertEquals(Arrays.asList("Night"), titles(db.getMusics(new MusicSet(-5, "Second", 0))));
        assertEquals(Arrays.asList("Night"), titles(db.getMusics(new MusicSet(-6, folderOf("Night"), 0))));
        assertEquals(Arrays.asList("Evening", "Morning"), titles(db.getMusics(new MusicSet(-8, "Pop", 0))));
        assertEquals(Arrays.asList("Night", "Evening", "Morning"), titles(db.getMusicsInSet(-3)));
        assertEquals(3, db.getMusicCount(-1));
        // For these kinds getMusicCount counts sets, not songs: "Ann" with its two songs plus one
        // other set makes 2, the same as the getSets size.
        for (int kind : new int[]{-4, -5, -6, -8}) {
            assertEquals(2, db.getMusicCount(kind));
            assertEquals(2, db.getSets(kind).size());
        }

        // Play counts and play times fill sets -11 and -2, each holding only the song that was
        // touched.
        db.increasePlayCount(songs.get("Morning").getId());
        db.updatePlayTime(songs.get("Evening").getId(), System.currentTimeMillis(), 0);
        assertEquals(Arrays.asList("Morning"), titles(db.getMusicsInSet(-11)));
        assertEquals(Arrays.asList("Evening"), titles(db.getMusicsInSet(-2)));
    }

    @Test
    public void hiddenFoldersAndSongsLeaveTheSets() {
        MusicSet rock = new MusicSet(-6, folderOf("Night"), 1);
        // Hiding Night's folder takes Night out of set -1 and out of its other sets, so kind -4
        // drops to one set, "Ann". Set -14 then lists the hidden folder with Night in it.
        db.setFolderHidden(rock, true);
        assertEquals(Arrays.asList("Evening", "Morning"), titles(db.getMusicsInSet(-1)));
        assertEquals(1, db.getMusicCount(-4));
        assertEquals(1, db.getMusicCount(-6));
        assertEquals(Arrays.asList("Ann"), Arrays.asList(db.getSets(-4).get(0).getName()));
        assertEquals(1, db.getMusicCount(-14));
        assertEquals(folderOf("Night"), db.getSets(-14).get(0).getPath());
        assertEquals(Arrays.asList("Night"), titles(db.getMusicsInSet(-14)));

        // Showing the folder again empties set -14; hiding a single song instead puts it in set
        // -18 only.
        db.setFolderHidden(rock, false);
        db.hideMusic(songs.get("Morning"), true);
        assertEquals(Arrays.asList("Evening", "Night"), titles(db.getMusicsInSet(-1)));
        assertEquals(Arrays.asList("Morning"), titles(db.getMusicsInSet(-18)));
        assertEquals(0, db.getMusicCount(-14));
    }

    @Test
    public void favouritesAndPlaylistsKeepTheirSongsInOrder() {
        // Adding a song that is already in playlist 1 returns false. The favourite flag then shows
        // on Morning, index 1 of set -1 (Evening, Morning, Night).
        assertTrue(db.addMusic(songs.get("Morning").getId(), 1));
        assertFalse(db.addMusic(songs.get("Morning").getId(), 1));
        assertEquals(Arrays.asList("Morning"), titles(db.getMusicsInSet(1)));
        assertTrue(db.getMusicsInSet(-1).get(1).isFavorite());
        assertFalse(db.getMusicsInSet(-1).get(0).isFavorite());
        // getPlaylists(true) lists playlist 1 first.
        assertEquals(1, db.getPlaylists(true).get(0).getId());

        MusicSet road = db.createPlaylist("Road");
        MusicSet trip = db.createPlaylist("Trip");
        db.addMusicsToSet(songs("Night", "Evening"), road);
        // Night is already in Road, so only Morning is appended, and the call still returns true.
        assertTrue(db.addMusicsToSet(songs("Morning", "Night"), road));
        assertEquals(Arrays.asList("Night", "Evening", "Morning"), titles(db.getMusics(road)));
        db.updateMusicOrder(songs("Morning", "Night", "Evening"), road.getId());
        assertEquals(Arrays.asList("Morning", "Night", "Evening"), titles(db.getMusics(road)));
        // With add position 0, each new batch goes to the front: adding Evening and Night, then
        // Morning, gives Morning, Evening, Night.
        MusicPreferences.getInstance().setPlaylistAddPosition(0);
        db.addMusicsToSet(songs("Evening", "Night"), trip);
        db.addMusicsToSet(songs("Morning"), trip);
        assertEquals(Arrays.asList("Morning", "Evening", "Night"), titles(db.getMusics(trip)));

        assertEquals(Arrays.asList("Road", "Trip"), Arrays.asList(db.getPlaylists(false).get(0).getName(), db.getPlaylists(false).get(1).getName()));
        road.setSort(2);
        trip.setSort(1);
        // Playlists are listed by their sort value, so Trip with 1 comes before Road with 2;
        // before the update they are listed Road, Trip.
        db.updatePlaylistSort(Arrays.asList(road, trip));
        assertEquals("Trip", db.getPlaylists(false).get(0).getName());
        assertEquals(3, db.getPlaylists(false).get(0).getMusicCount());
    }

    @Test
    public void albumEditRenamesItsHiddenSongsToo() {
        // Morning is hidden while album "First" is renamed and then shown again, so the rename
        // must reach hidden songs too.
        db.hideMusic(songs.get("Morning"), true);
        db.updateSet(new MusicSet(-5, "First", 2), new MusicSet(-5, "Early", 2));
        db.hideMusic(songs.get("Morning"), false);

        assertEquals(Arrays.asList("Early", "Second"), Arrays.asList(db.getSets(-5).get(0).getName(), db.getSets(-5).get(1).getName()));
        assertEquals(2, db.getSets(-5).size());
        // Both songs now sit in "Early", and no "First" set is left.
        assertEquals(Arrays.asList("Morning", "Evening"), titles(db.getMusics(new MusicSet(-5, "Early", 0))));
    }

    @Test
    public void rescanKeepsEditedTagsAndDropsSongsWhoseFilesAreGone() {
        Music morning = songs.get("Morning");
        morning.setTitle("Sunrise");
        // The title edit is stored before the rescan, and the rescan must not restore the file's
        // tag.
        db.updateMusic(morning, true);
        MusicSet road = db.createPlaylist("Road");
        db.addMusicsToSet(songs("Night", "Evening"), road);
        Device.removeSong(new File(songs.get("Night").getPath()));

        // Starts a scan from the scan screen the way a user would; Device.idle gives it time to
        // finish.
        Robolectric.buildActivity(ScanMusicActivity.class).setup().get().findViewById(R.id.scan_start).performClick();
        Device.idle(2500);

        assertEquals(Arrays.asList("Evening", "Sunrise"), titles(db.getMusicsInSet(-1)));
        assertEquals(Arrays.asList("Evening"), titles(db.getMusics(road)));
        // A dropped song leaves no id behind: its path now maps to -1.
        assertEquals(-1, db.getMusicIdByPath(songs.get("Night").getPath()));
    }
}
