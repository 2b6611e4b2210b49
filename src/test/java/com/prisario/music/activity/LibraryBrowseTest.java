/*
 * Opens screens from the home grid, the playlist entry or a tab, then compares the texts each
 * screen shows with the three-song library that Screens.startWithLibrary sets up. Evening and
 * Morning are by Ann on album First, and Night is by Bob on album Second. openTile and tab return
 * only after a settle, so each check reads views that are already laid out. Two tests restart the
 * process to show that a choice was stored.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import app.database.PlaylistDatabase;
import app.util.MusicPreferences;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.MusicSet;
import java.util.Arrays;
import java.util.List;
import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Device;
import testutil.Screens;

/**
 * Browsing the scanned library from the home screen: the library's tabs, the folders and the
 * playlists pages, an album's songs, and a sort choice that stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryBrowseTest {

    /**
     * Grid position 0 opens the library and position 1 the folders page, as the tests below use
     * them.
     */
    private static ActivityAlbum openTile(MainActivity main, int tile) {
        ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(tile).performClick();
        return Screens.follow(main);
    }

    /**
     * Tabs are picked by position: 0 songs, 1 artists, 2 albums and 3 genres, going by what each
     * one shows.
     */
    private static List<String> tab(ActivityAlbum library, int index) {
        ((TabLayout) library.findViewById(R.id.tab_layout)).getTabAt(index).select();
        Device.frames(library, 500);
        return Device.texts(library.findViewById(R.id.view_pager));
    }

    @Test
    public void libraryTabsShowTheScannedSongsArtistsAlbumsAndGenres() {
        ActivityAlbum library = openTile(Screens.startWithLibrary(), 0);

        // Each song row yields its title and then its artist, in title order.
        assertEquals(Arrays.asList("Evening", "Ann", "Morning", "Ann", "Night", "Bob"), tab(library, 0));
        assertEquals(Arrays.asList("Ann", "1 album | 2 tracks", "Bob", "1 album | 1 track"), tab(library, 1));
        assertEquals(Arrays.asList("First", "2 tracks", "Second", "1 track"), tab(library, 2));
        assertEquals(Arrays.asList("Jazz", "1 track", "Pop", "2 tracks"), tab(library, 3));
    }

    @Test
    public void savedTabOpensAfterAHiddenTab() {
        MainActivity main = Screens.startWithLibrary();
        // Of the four id,flag pairs only 1,0 has flag 0, which is the hidden tab of this test's
        // name; tab id 2 is stored as the last one open.
        MusicPreferences.getInstance().setLastTab("0,1;1,0;2,1;3,1");
        MusicPreferences.getInstance().setTabId(2);

        ActivityAlbum library = openTile(main, 0);
        Device.frames(library, 500);

        TabLayout tabs = library.findViewById(R.id.tab_layout);
        // The selected tab is read by its text rather than by a fixed position, and its page must
        // show the albums.
        assertEquals("ALBUMS", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(Arrays.asList("First", "2 tracks", "Second", "1 track"), Device.texts(library.findViewById(R.id.view_pager)));
    }

    @Test
    public void foldersPageShowsEachFolderWithItsCount() {
        ActivityAlbum folders = openTile(Screens.startWithLibrary(), 1);

        List<String> shown = Device.texts(folders.findViewById(R.id.main_fragment_container));
        int music = shown.indexOf("Music");
        int rock = shown.indexOf("Rock");
        assertTrue(shown.toString(), music >= 0 && rock >= 0);
        // A folder's count is the second text after its name, with one other text between them.
        assertEquals("2 tracks", shown.get(music + 2));
        assertEquals("1 track", shown.get(rock + 2));
    }

    @Test
    public void playlistsPageShowsThePlaylists() {
        MainActivity main = Screens.startWithLibrary();
        PlaylistDatabase db = PlaylistDatabase.getInstance();
        // Set -1 holds the whole library, so Road gets all three songs while Trip stays empty.
        db.addMusicsToSet(db.getMusicsInSet(-1), db.createPlaylist("Road"));
        db.createPlaylist("Trip");

        main.findViewById(R.id.main_info_playlist).performClick();
        ActivityAlbum playlists = Screens.follow(main);

        assertEquals(Arrays.asList("PLAYLISTS", "Road", "3 tracks", "Trip", "0 tracks"),
                Device.texts(playlists.findViewById(R.id.main_fragment_container)));
    }

    @Test
    public void albumOpensItsSongs() {
        ActivityAlbum library = openTile(Screens.startWithLibrary(), 0);
        tab(library, 2);

        Screens.click(library.findViewById(R.id.view_pager), "First");
        ActivityAlbumMusic album = Screens.follow(library);

        // The album reaches the songs screen as a MusicSet extra, and First carries id -5.
        MusicSet set = album.getIntent().getParcelableExtra("KEY_MUSIC_SET");
        assertEquals(-5, set.getId());
        List<String> shown = Device.texts(album.findViewById(R.id.main_fragment_container));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("First", "Morning", "Evening")));
        // Night is on album Second, so it must not appear.
        assertFalse(shown.toString(), shown.contains("Night"));
    }

    @Test
    public void sortChoiceReordersTheSongsAndIsRemembered() {
        ActivityAlbum library = openTile(Screens.startWithLibrary(), 0);
        tab(library, 0);

        library.findViewById(R.id.menu_more).performClick();
        Screens.click(Screens.popup(), "Sort by");
        Screens.click(Screens.popup(), "Title Z-A");
        Device.idle(500);

        // Title Z-A gives Night, Morning and Evening, each followed by its artist.
        List<String> reversed = Arrays.asList("Night", "Bob", "Morning", "Ann", "Evening", "Ann");
        assertEquals(reversed, tab(library, 0));
        library.finish();
        // The library screen is finished before the process restart, and the reopened songs tab
        // must keep the reversed order.
        Device.newProcess();
        assertEquals(reversed, tab(openTile(Device.start(), 0), 0));
    }
}
