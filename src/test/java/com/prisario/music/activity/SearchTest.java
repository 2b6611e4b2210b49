/*
 * Checks search from home through to opening an album and playing a song. Results are compared as
 * whole lists of texts, so group headers, their order and each row's second line all count. EVEN
 * finds Evening whatever the case, and the partial queries secon and morn find Second and Morning.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
 * The search screen opened from home: it lists the library until something is typed, typing
 * filters the songs, albums, artists and folders into groups, a song found plays and an album
 * found opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The helper sets the query, runs frames so the list can refilter, then returns every text in
     * the results list.
     */
    private static List<String> type(ActivitySearch search, String query) {
        ((EditText) search.findViewById(R.id.search_src_text)).setText(query);
        Device.frames(search, 300);
        return Device.texts(search.findViewById(R.id.recyclerview));
    }

    @Test
    public void searchFindsSongsByTitleArtistAndAlbum() {
        MainActivity main = Screens.startWithLibrary();
        main.findViewById(R.id.menu_search).performClick();
        ActivitySearch search = Screens.follow(main);
        List<String> before = Device.texts(search.findViewById(R.id.recyclerview));
        // Before anything is typed, the library is listed under Tracks.
        assertTrue(before.toString(), before.containsAll(Arrays.asList("Tracks", "Evening", "Morning", "Night")));

        assertEquals(Arrays.asList("Tracks", "Evening", "Ann"), type(search, "EVEN"));
        // bob matches Night through its artist and also lists Bob under Artists, with 1 album | 1
        // track.
        assertEquals(Arrays.asList("Tracks", "Night", "Bob", "Artists", "Bob", "1 album | 1 track"), type(search, "bob"));
        assertEquals(Arrays.asList("Albums", "Second", "1 track"), type(search, "secon"));

        // A found album row opens that album's songs in ActivityAlbumMusic.
        Screens.click(search.findViewById(R.id.recyclerview), "Second");
        ActivityAlbumMusic album = Screens.follow(search);
        List<String> songs = Device.texts(album.findViewById(R.id.main_fragment_container));
        assertTrue(songs.toString(), songs.containsAll(Arrays.asList("Second", "Night")));

        // The search screen is used again after the album opened; morn narrows the list to
        // Morning, and tapping it must play it.
        type(search, "morn");
        Screens.row(search.findViewById(R.id.recyclerview), "Morning").performClick();
        Device.idle(1000);
        assertEquals("Morning", AudioController.getInstance().getCurrentMusic().getTitle());
        assertTrue(AudioController.getInstance().isPlaying());
    }
}
