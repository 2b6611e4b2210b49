/*
 * Each test reaches a library tool by clicking through the app from the home grid or the settings
 * screen, acts in it, and then checks the tool's own rows and the library as stored. The stored
 * library is read through titles(-1), since set -1 yields all the songs. Hidden folders and the
 * bin work while earlier screens stay open underneath, so the tests also check that those screens
 * update. The duplicate test installs its own songs instead of the shared library.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.database.PlaylistDatabase;
import com.prisario.music.entity.Music;
import java.io.File;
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
 * The library tools, each reached from the app's own screens: hidden folders, the folder tree,
 * the deleted-songs bin, the duplicate finder and the tag editor.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryToolsTest {

    /**
     * Grid position 0 is the library and position 1 the folders page.
     */
    private static ActivityAlbum openTile(MainActivity main, int tile) {
        ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(tile).performClick();
        return Screens.follow(main);
    }

    /**
     * Each screen used here lists its rows inside a view with this same container id.
     */
    private static View list(FragmentActivity screen) {
        return screen.findViewById(R.id.main_fragment_container);
    }

    /**
     * Titles come in the order the database returns them, and the expected lists are alphabetical.
     */
    private static List<String> titles(int set) {
        List<String> titles = new ArrayList<>();
        for (Music music : PlaylistDatabase.getInstance().getMusicsInSet(set)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /**
     * Settings are reached through the drawer, which is given time to open before its entry is
     * clicked.
     */
    private static ActivitySetting openSettings(MainActivity main) {
        main.openDrawer();
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_setting).performClick();
        return Screens.follow(main);
    }

    @Test
    public void hiddenFolderLeavesTheListsAndComesBack() {
        MainActivity main = Screens.startWithLibrary();
        // The library tile is held before leaving the home screen so its count can be read again
        // later: 2 while Rock is hidden and 3 once it is back.
        View tracks = ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(0);
        ActivityAlbum folders = openTile(main, 1);
        // The menu button on the Rock row opens a dialog that offers Hide folder.
        Screens.row(list(folders), "Rock").findViewById(R.id.music_item_menu).performClick();
        Screens.click(Screens.dialog(folders), "Hide folder");
        Device.idle(1000);

        assertFalse(Device.texts(list(folders)).contains("Rock"));
        assertEquals(Arrays.asList("Library", "2"), Device.texts(tracks));

        Screens.click(list(folders), "Hidden folders");
        ActivityHiddenFolders hidden = Screens.follow(folders);
        View rows = hidden.findViewById(R.id.recyclerview);
        // On the hidden-folders screen the row's menu button itself brings the folder back, with
        // no further dialog.
        Screens.row(rows, "Rock").findViewById(R.id.music_item_menu).performClick();
        Device.idle(1000);

        assertTrue(Device.texts(list(folders)).contains("Rock"));
        assertEquals(Arrays.asList("Library", "3"), Device.texts(tracks));
        // Afterwards the hidden list is empty, and Night, the song in the Rock folder, is in the
        // library again.
        assertEquals(Arrays.asList(), Device.texts(rows));
        assertEquals(Arrays.asList("Evening", "Morning", "Night"), titles(-1));
    }

    @Test
    public void folderTreeOpensANestedFolderAndPlaysFromIt() {
        ActivityAlbum folders = openTile(Screens.startWithLibrary(), 1);
        Screens.click(list(folders), "Folder tree");
        ActivityMusicDirectory tree = Screens.follow(folders);
        View rows = tree.findViewById(R.id.recyclerview);
        // The songs lie outside the storage volumes, under the top folder of their path.
        String[] path = new File(tree.getFilesDir(), "Music/Rock").getAbsolutePath().split("/");
        for (int i = 1; i < path.length; i++) {
            Screens.click(rows, i == 1 ? "/" + path[i] : path[i]);
            Device.idle(500);
        }
        // The toolbar's first text is the folder now open.
        assertEquals("Rock", Device.texts(tree.findViewById(R.id.toolbar)).get(0));
        Screens.click(rows, "Night");
        Device.idle(1000);

        AudioController player = AudioController.getInstance();
        // Clicking a song in the tree must make it the current song and start playback.
        assertEquals("Night", player.getCurrentMusic().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void deletedSongComesBackFromTheBin() {
        MainActivity main = Screens.startWithLibrary();
        ActivityAlbum library = openTile(main, 0);
        Screens.row(list(library), "Night").findViewById(R.id.music_item_menu).performClick();
        // Delete asks for confirmation, and the OK button of the next dialog gives it.
        Screens.click(Screens.dialog(library), "Delete");
        Screens.dialog(library).findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(1000);
        assertEquals(Arrays.asList("Evening", "Morning"), titles(-1));

        ActivitySetting settings = openSettings(main);
        Screens.click(settings.getWindow().getDecorView(), "Deleted songs");
        ActivityDeletedMusic bin = Screens.follow(settings);
        View rows = bin.findViewById(R.id.recyclerview);
        // The bin lists the deleted song followed by its artist.
        assertEquals(Arrays.asList("Night", "Bob"), Device.texts(rows));
        Screens.click(rows, "Night");
        // A row is selected by clicking it, and the restore button then acts on it.
        bin.findViewById(R.id.restore_deleted_music).performClick();
        Device.idle(1000);

        assertEquals(Arrays.asList("Evening", "Morning", "Night"), titles(-1));
        // Set -15 must hold no songs after the restore.
        assertEquals(0, PlaylistDatabase.getInstance().getMusicCount(-15));
        // The library screen, still open beneath, shows Night again, and the bin's rows drop it.
        assertTrue(Device.texts(list(library)).contains("Night"));
        assertFalse(Device.texts(rows).contains("Night"));
    }

    @Test
    public void deletingACopyEmptiesItsDuplicateGroup() {
        // A fresh install with its own songs: two Morning entries that differ only in folder and
        // first argument, and a Night with no twin.
        File dir = Device.install();
        File copies = new File(dir, "Copies");
        copies.mkdirs();
        Device.addSong(dir, 11, "Morning", "Ann", "First", "Pop", 180000);
        Device.addSong(copies, 12, "Morning", "Ann", "First", "Pop", 180000);
        Device.addSong(dir, 13, "Night", "Bob", "Second", "Jazz", 220000);
        ActivitySetting settings = openSettings(Device.start());
        Screens.click(settings.getWindow().getDecorView(), "Find duplicate songs");
        ActivityDuplicatedFinder finder = Screens.follow(settings);
        Device.idle(1000);
        View rows = finder.findViewById(R.id.recyclerview);
        TextView selected = finder.findViewById(R.id.duplicated_finder_select_text);
        List<String> shown = Device.texts(rows);
        // Only Morning forms a duplicate group.
        assertTrue(shown.toString(), shown.contains("Morning") && !shown.contains("Night"));

        finder.findViewById(R.id.duplicated_finder_select_all).performClick();
        // Select all picks one song from the group of two.
        assertEquals("Selected: 1", selected.getText().toString());
        finder.findViewById(R.id.duplicated_finder_delete).performClick();
        Screens.dialog(finder).findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(1500);

        assertEquals(Arrays.asList("Morning", "Night"), titles(-1));
        assertEquals(Arrays.asList(), Device.texts(rows));
        assertEquals("Selected: 0", selected.getText().toString());
        // With no group left, the delete button is hidden.
        assertEquals(View.GONE, finder.findViewById(R.id.duplicated_finder_delete).getVisibility());
    }

    @Test
    public void editedTitleShowsInTheLibrary() {
        ActivityAlbum library = openTile(Screens.startWithLibrary(), 0);
        Screens.row(list(library), "Night").findViewById(R.id.music_item_menu).performClick();
        // The title entry in the row's menu opens the tag editor.
        Screens.dialog(library).findViewById(R.id.bottom_menu_title).performClick();
        ActivityEditTags tags = Screens.follow(library);
        ((EditText) tags.findViewById(R.id.music_edit_name)).setText("Midnight");
        tags.findViewById(R.id.edit_tags_save).performClick();
        Device.idle(1000);

        // Saving closes the editor, and the new title shows both in the stored order and in the
        // library list that is still open.
        assertTrue(tags.isFinishing());
        assertEquals(Arrays.asList("Evening", "Midnight", "Morning"), titles(-1));
        List<String> shown = Device.texts(list(library));
        assertTrue(shown.toString(), shown.contains("Midnight") && !shown.contains("Night"));
    }
}
