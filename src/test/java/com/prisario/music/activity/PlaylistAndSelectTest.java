/*
 * Exercises playlists and multi-select through the UI, checking each result in the
 * PlaylistDatabase singleton as well as on screen. Small helpers open the playlists page, a named
 * playlist or the library from home, and they drive the page's overflow menu, a row's menu dialog,
 * the name dialog and the add-to screen. Each new screen is taken with Screens.follow from the
 * screen that opened it. The tests cover making, filling, renaming, backing up, deleting and
 * restoring a playlist, blank names, selecting songs and album sets, and drag reordering in a long
 * playlist and on the select screen.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.database.PlaylistDatabase;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import testutil.Device;
import testutil.Screens;

/**
 * Playlists made and kept from the playlists page and the song menu, and the
 * multi-select screens of songs and sets.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAndSelectTest {

    /**
     * The playlists page is an ActivityAlbum, the same class the library screen uses.
     */
    private static ActivityAlbum openPlaylists(MainActivity main) {
        main.findViewById(R.id.main_info_playlist).performClick();
        return Screens.follow(main);
    }

    /** Opens the playlist's songs from the playlists page. */
    private static ActivityAlbumMusic openPlaylist(MainActivity main, String name) {
        ActivityAlbum playlists = openPlaylists(main);
        Screens.click(playlists.findViewById(R.id.main_fragment_container), name);
        return Screens.follow(playlists);
    }

    private static ActivityAlbum openLibrary(MainActivity main) {
        ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(0).performClick();
        return Screens.follow(main);
    }

    private static void pageMenu(ActivityAlbum playlists, String item) {
        // Items are found by their text in the popup, so a renamed menu entry breaks every caller.
        playlists.findViewById(R.id.menu_more).performClick();
        Screens.click(Screens.popup(), item);
    }

    private static View rowMenu(ActivityAlbum screen, String name) {
        // Each row has its own menu button, and the dialog it opens is returned so the caller can
        // click an item by its text.
        Screens.row(screen.findViewById(R.id.main_fragment_container), name).findViewById(R.id.music_item_menu).performClick();
        return Screens.dialog(screen);
    }

    /** Types the name into the playlist name dialog and presses OK; returns the dialog. */
    private static View enterName(ActivityAlbum screen, String name) {
        View dialog = Screens.dialog(screen);
        ((EditText) dialog.findViewById(R.id.new_playlist_edittext)).setText(name);
        // The dialog is returned even after OK, so callers can check that it stays shown when a
        // name is rejected.
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(500);
        return dialog;
    }

    /** Ticks the playlist on the "add to" screen and adds. */
    private static void addTo(ActivityPlaylistSelect select, String playlist) {
        Screens.click(select.findViewById(R.id.recyclerview), playlist);
        select.findViewById(R.id.add_to_list).performClick();
        // The assertion that the screen finishes makes a failed add show up at the call site
        // instead of later.
        Device.idle(800);
        assertTrue(select.isFinishing());
    }

    /**
     * The titles keep the database order, which the order checks in these tests compare against.
     */
    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    @Test
    public void createFillRenameBackUpDeleteAndRestoreAPlaylist() {
        MainActivity main = Screens.startWithLibrary();
        PlaylistDatabase db = PlaylistDatabase.getInstance();
        ActivityAlbum playlists = openPlaylists(main);

        pageMenu(playlists, "New playlist");
        enterName(playlists, "Road");
        // Creating a playlist opens its empty song screen at once, and that screen's empty button
        // offers Add songs.
        ActivityAlbumMusic road = Screens.follow(playlists);
        TextView button = road.findViewById(R.id.empty_button);
        assertEquals("Add songs", button.getText().toString());
        button.performClick();
        // Add songs must lead to ActivityMusicSelect; the test then fills the playlist from the
        // library instead.
        assertEquals(ActivityMusicSelect.class.getName(),
                Shadows.shadowOf(road).getNextStartedActivity().getComponent().getClassName());

        ActivityAlbum library = openLibrary(main);
        // Night is added before Morning, and the restored playlist must keep that order.
        for (String title : Arrays.asList("Night", "Morning")) {
            Screens.click(rowMenu(library, title), "Add to");
            addTo(Screens.follow(library), "Road");
        }
        // Rename reuses the name dialog and turns Road into Trip before the backup is made.
        Screens.click(rowMenu(playlists, "Road"), "Rename playlist");
        enterName(playlists, "Trip");
        pageMenu(playlists, "Back up playlists");
        Device.idle(800);
        assertEquals("Playlists backed up", ShadowToast.getTextOfLatestToast());
        Screens.click(rowMenu(playlists, "Trip"), "Delete playlist");
        Screens.dialog(playlists).findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(800);
        // After the delete no playlist is left, so whatever shows up next can only come from the
        // restore.
        assertTrue(db.getPlaylists(false).isEmpty());

        pageMenu(playlists, "Restore playlists");
        View backups = Screens.dialog(playlists);
        // The restore dialog lists backups by a label starting with "Back up playlists - ", and
        // the first such entry is chosen.
        Screens.click(backups, Device.texts(backups).stream().filter(t -> t.startsWith("Back up playlists - ")).findFirst().get());
        Device.idle(1000);

        List<MusicSet> kept = db.getPlaylists(false);
        assertEquals(1, kept.size());
        assertEquals("Trip", kept.get(0).getName());
        // The restore must bring back the name, both songs and their order, and the page must show
        // Trip with 2 tracks.
        assertEquals(Arrays.asList("Night", "Morning"), titles(db.getMusics(kept.get(0))));
        assertEquals(Arrays.asList("PLAYLISTS", "Trip", "2 tracks"), Device.texts(playlists.findViewById(R.id.main_fragment_container)));
    }

    @Test
    public void aNameOfBlanksIsNoName() {
        MainActivity main = Screens.startWithLibrary();
        // Road is made straight in the database, so only the dialogs are under test.
        PlaylistDatabase.getInstance().createPlaylist("Road");
        ActivityAlbum playlists = openPlaylists(main);

        pageMenu(playlists, "New playlist");
        // Three spaces count as no name: a toast appears, the dialog stays open and there is still
        // only 1 playlist.
        View dialog = enterName(playlists, "   ");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShown());
        assertEquals(1, PlaylistDatabase.getInstance().getPlaylists(false).size());

        Screens.click(rowMenu(playlists, "Road"), "Rename playlist");
        // A blank rename must leave Road as it was.
        enterName(playlists, "  ");
        assertEquals("Road", PlaylistDatabase.getInstance().getPlaylists(false).get(0).getName());
    }

    @Test
    public void selectSongsToAddToAPlaylistAndAnAlbumToDelete() {
        MainActivity main = Screens.startWithLibrary();
        PlaylistDatabase db = PlaylistDatabase.getInstance();
        MusicSet road = db.createPlaylist("Road");
        ActivityAlbum library = openLibrary(main);

        // A long press opens the song select screen with Morning ticked, and clicking Night makes
        // 2 selected.
        Screens.row(library.findViewById(R.id.main_fragment_container), "Morning").performLongClick();
        ActivityEdit songs = Screens.follow(library);
        Screens.click(songs.findViewById(R.id.recyclerview), "Night");
        assertEquals("2 songs selected", ((Toolbar) songs.findViewById(R.id.toolbar)).getTitle().toString());
        songs.findViewById(R.id.main_info_add).performClick();
        addTo(Screens.follow(songs), "Road");
        // Both songs land in Road in the order Morning, then Night.
        assertEquals(Arrays.asList("Morning", "Night"), titles(db.getMusics(road)));

        // The third tab lists album sets, and First is long-pressed there to open the set select
        // screen.
        View pager = library.findViewById(R.id.view_pager);
        ((TabLayout) library.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Device.frames(library, 500);
        Screens.row(pager, "First").performLongClick();
        ActivityMusicSetEdit sets = Screens.follow(library);
        // Delete asks for confirmation, and the waits after OK let the delete finish and the list
        // redraw.
        sets.findViewById(R.id.main_info_delete).performClick();
        Device.idle(500);
        Screens.dialog(sets).findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(1000);
        Device.frames(sets, 300);

        // With First gone, only Second with 1 track is left and the selection count falls to 0.
        assertEquals(Arrays.asList("Second", "1 track"), Device.texts(sets.findViewById(R.id.recyclerview)));
        assertEquals("0 items selected", ((Toolbar) sets.findViewById(R.id.toolbar)).getTitle().toString());
        Device.frames(library, 500);
        assertEquals(Arrays.asList("Second", "1 track"), Device.texts(pager));
        // Set -1, the one the library opens with, keeps only Night, so deleting the album also
        // removed its song from the library.
        assertEquals(Arrays.asList("Night"), titles(db.getMusicsInSet(-1)));
    }

    @Test
    public void dragInALongPlaylistMovesTheSongsAroundTheAdRow() {
        File dir = Device.install();
        List<String> order = new ArrayList<>();
        // Titles are zero-padded and ids offset by 100: for example, i = 3 gives "Song 03" with id
        // 103.
        for (int i = 1; i <= 14; i++) {
            String title = String.format("Song %02d", i);
            Device.addSong(dir, 100 + i, title, "Ann", "First", "Pop", 180000);
            order.add(title);
        }
        MainActivity main = Device.start();
        PlaylistDatabase db = PlaylistDatabase.getInstance();
        MusicSet road = db.createPlaylist("Road");
        // All library songs go into Road in one call, in library order.
        db.addMusicsToSet(db.getMusicsInSet(-1), road);
        ActivityAlbumMusic album = openPlaylist(main, "Road");
        // Songs 1 to 12 sit at positions 0 to 11, the ad row at 12, and Songs 13 and 14 at 13 and
        // 14, so scrolling to 14 brings the last song into view.
        RecyclerView list = album.findViewById(R.id.recyclerview);
        // The ad row follows the twelfth song.
        list.scrollToPosition(14);
        Device.frames(album, 300);

        View row = Screens.row(list, "Song 14");
        // Song 14 is dragged by its whole row; the expected result moves it above Song 13 and no
        // further.
        Screens.drag(list, row, row, -1.2f);
        Device.idle(2000);

        // Swapping indexes 12 and 13 of the song list expects Song 14 before Song 13, so the ad
        // row's position must not be counted as a song when the move is saved.
        Collections.swap(order, 12, 13);
        assertEquals(order, titles(db.getMusics(road)));
        List<String> shown = Device.texts(list);
        // On screen Song 14 must also come before Song 13.
        assertTrue(shown.toString(), shown.indexOf("Song 14") < shown.indexOf("Song 13"));
    }

    @Test
    public void songsDraggedOnTheSelectScreenStayInTheirNewOrder() {
        MainActivity main = Screens.startWithLibrary();
        PlaylistDatabase db = PlaylistDatabase.getInstance();
        MusicSet road = db.createPlaylist("Road");
        db.addMusicsToSet(db.getMusicsInSet(-1), road);
        // Select is opened from the playlist's own menu, so the select screen lists Road's songs.
        ActivityAlbumMusic album = openPlaylist(main, "Road");
        album.findViewById(R.id.menu_more).performClick();
        Screens.click(Screens.popup(), "Select");
        ActivityEdit songs = Screens.follow(album);
        RecyclerView list = songs.findViewById(R.id.recyclerview);
        List<String> before = titles(db.getMusics(road));

        View row = list.getChildAt(0);
        // Here the drag starts on the first row's handle, and the expected result swaps the first
        // two songs.
        Screens.drag(list, row, row.findViewById(R.id.music_item_drag), 1.2f);
        // The order is checked after select all and the waits, so it must survive both.
        songs.findViewById(R.id.main_info_selectall).performClick();
        Device.frames(songs, 300);
        Device.idle(2000);

        // The expected order is built from before; A, B, C becomes B, A, C.
        List<String> after = Arrays.asList(before.get(1), before.get(0), before.get(2));
        assertEquals(after, titles(db.getMusics(road)));
        List<String> shown = Device.texts(list);
        // The test reads every other shown text, at indexes 0, 2 and 4, as the three titles.
        assertEquals(shown.toString(), after, Arrays.asList(shown.get(0), shown.get(2), shown.get(4)));
    }
}
