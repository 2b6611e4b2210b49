/*
 * Covers the song menu end to end on a library of Evening, Morning and Night. Each test reaches a
 * screen through the app's own taps and opens the menu with the more button of a row. It taps an
 * action by its label, then checks the database or AudioController and also what the list shows.
 * The queue tests start from playEvening, so playback begins at Evening with the whole library
 * queued.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.database.PlaylistDatabase;
import com.prisario.music.activity.ActivityAlbum;
import com.prisario.music.activity.ActivityAlbumMusic;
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
import org.robolectric.Shadows;
import testutil.Device;
import testutil.Screens;

/**
 * The song menu, opened from the more button of a song's row in the library's song list (or in
 * a playlist's song list), and what each of its actions does.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicMenuDialog2Test {

    /**
     * Taps the first tile of the main grid and returns the library screen it starts.
     */
    private static ActivityAlbum openLibrary(MainActivity main) {
        ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(0).performClick();
        return Screens.follow(main);
    }

    /**
     * The library and the playlist screens both show their songs in main_fragment_container, so
     * the same helpers work on either.
     */
    private static View songs(FragmentActivity screen) {
        return screen.findViewById(R.id.main_fragment_container);
    }

    /**
     * Returns the menu dialog just opened, so a test can tap its labels or views.
     */
    private static View openMenu(FragmentActivity screen, String title) {
        Screens.row(songs(screen), title).findViewById(R.id.music_item_menu).performClick();
        return Screens.dialog(screen);
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /**
     * The play queue by title, in play order.
     */
    private static List<String> queue() {
        return titles(AudioController.getInstance().getMusicListCopy(false));
    }

    /** Plays the library from "Evening" on, as a tap on its row does. */
    private static ActivityAlbum playEvening() {
        ActivityAlbum library = openLibrary(Screens.startWithLibrary());
        Screens.row(songs(library), "Evening").performClick();
        // Gives playback time to start; the assertion makes each queue test begin from the same
        // known queue.
        Device.idle(1000);
        assertEquals(Arrays.asList("Evening", "Morning", "Night"), queue());
        return library;
    }

    @Test
    public void deleteRemovesTheSongFromTheLibrary() {
        ActivityAlbum library = openLibrary(Screens.startWithLibrary());

        // Delete asks first, and the confirm dialog must name the song.
        Screens.click(openMenu(library, "Night"), "Delete");
        View confirm = Screens.dialog(library);
        assertTrue(Device.texts(confirm).toString(), Device.texts(confirm).contains("Delete \"Night\" from the library?"));
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(1000);

        // The song leaves set -1, shows up in set -15, and its row disappears from the list.
        assertEquals(Arrays.asList("Evening", "Morning"), titles(PlaylistDatabase.getInstance().getMusicsInSet(-1)));
        assertEquals(Arrays.asList("Night"), titles(PlaylistDatabase.getInstance().getMusicsInSet(-15)));
        assertFalse(Device.texts(songs(library)).contains("Night"));
    }

    @Test
    public void removeTakesTheSongOutOfThePlaylistOnly() {
        MainActivity main = Screens.startWithLibrary();
        PlaylistDatabase db = PlaylistDatabase.getInstance();
        MusicSet road = db.createPlaylist("Road");
        // Road holds all three songs before its screen opens, so removing Night leaves two.
        db.addMusicsToSet(db.getMusicsInSet(-1), road);
        main.findViewById(R.id.main_info_playlist).performClick();
        ActivityAlbum playlists = Screens.follow(main);
        Screens.click(songs(playlists), "Road");
        ActivityAlbumMusic list = Screens.follow(playlists);

        Screens.click(openMenu(list, "Night"), "Remove");
        Screens.dialog(list).findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(1000);

        assertEquals(Arrays.asList("Evening", "Morning"), titles(db.getMusics(road)));
        // Remove changes only the playlist: the library still counts 3.
        assertEquals(3, db.getMusicCount(-1));
        assertFalse(Device.texts(songs(list)).contains("Night"));
    }

    @Test
    public void playNextPutsTheSongAfterTheCurrentOne() {
        ActivityAlbum library = playEvening();

        Screens.click(openMenu(library, "Night"), "Play next");

        // Play next keeps the current song playing and puts Night right after it: with Evening at
        // index 0, Night must be at index 1.
        assertEquals("Evening", AudioController.getInstance().getCurrentMusic().getTitle());
        int current = AudioController.getInstance().getPlayIndex();
        assertEquals("Night", queue().get(current + 1));
    }

    @Test
    public void addToQueueAppendsTheSong() {
        ActivityAlbum library = playEvening();

        Screens.click(openMenu(library, "Evening"), "Add to queue");

        // The queue may hold a song twice, so Evening is appended after Night.
        assertEquals(Arrays.asList("Evening", "Morning", "Night", "Evening"), queue());
        assertEquals("Evening", AudioController.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void favouriteTogglesTheSongInTheFavourites() {
        ActivityAlbum library = openLibrary(Screens.startWithLibrary());
        // The heart in the menu's title row toggles the favourite, and its selected state follows
        // playlist 1.
        ImageView heart = openMenu(library, "Morning").findViewById(R.id.bottom_menu_title_icon);

        heart.performClick();
        Device.idle(500);
        assertTrue(heart.isSelected());
        assertEquals(Arrays.asList("Morning"), titles(PlaylistDatabase.getInstance().getMusicsInSet(1)));

        heart.performClick();
        Device.idle(500);
        assertFalse(heart.isSelected());
        // A second tap empties playlist 1 again.
        assertEquals(0, PlaylistDatabase.getInstance().getMusicCount(1));
    }

    @Test
    public void detailsShowTheSongsFields() {
        ActivityAlbum library = openLibrary(Screens.startWithLibrary());

        // The second title icon opens the details dialog.
        openMenu(library, "Morning").findViewById(R.id.bottom_menu_title_icon_2).performClick();

        List<String> shown = Device.texts(Screens.dialog(library));
        // The dialog shows the title, "Ann", "First", "Pop" and the length 03:00, plus the full
        // path ending in the song's file under Music.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Morning", "Ann", "First", "Pop", "03:00")));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.endsWith("/Music/Morning.mp3")));
    }

    @Test
    public void shareSendsTheFilesContentUri() {
        ActivityAlbum library = openLibrary(Screens.startWithLibrary());

        Screens.click(openMenu(library, "Night"), "Share");

        Intent chooser = Shadows.shadowOf(library).getNextStartedActivity();
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        // The stream is a content URI, not a file path, and its authority is the app's
        // file_provider_name string.
        assertEquals(library.getString(R.string.file_provider_name), uri.getAuthority());
        try (Cursor file = library.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Night.mp3", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // Querying that URI gives the file's name and its size, 1 << 20 = 1,048,576 bytes for
            // the fixture song.
            assertEquals(1 << 20, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
