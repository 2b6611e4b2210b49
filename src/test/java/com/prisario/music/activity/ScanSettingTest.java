/*
 * Tests the scan folder picker against folders made under the storage root that the app sees. The
 * root comes from cutting the app's external files path at /Android/, and folders and songs are
 * created there. The scan screen opens the picker, whose Internal storage row lists those folders.
 * One test ticks a folder, passes the picker's result back to the scan screen by hand and runs the
 * scan. Others check per-folder song counts beside a longer-named sibling, and that back from a
 * folder returns to the storage level.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import app.database.PlaylistDatabase;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SelectBox;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import testutil.Device;
import testutil.Screens;

/**
 * The scan's folder picker: a folder ticked there is handed back, and the scan then adds only
 * the songs below it. Writes target/scan-folders.png with one row ticked and one not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanSettingTest {

    @Test
    public void tickedFolderIsTheOnlyOneScanned() throws Exception {
        // Here install and start come before the folders are made, unlike the other tests, which
        // add songs before start.
        Device.install();
        Device.start();
        // A path such as <root>/Android/data/<app>/files is cut to <root>, the top of the storage
        // volume.
        String volume = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0].getAbsolutePath();
        volume = volume.substring(0, volume.indexOf("/Android/"));
        File rock = new File(volume, "Rock");
        File jazz = new File(volume, "Jazz");
        rock.mkdirs();
        jazz.mkdirs();
        Device.addSong(rock, 11, "Loud", "Ann", "First", "Rock", 180000);
        Device.addSong(jazz, 12, "Blue", "Bob", "Second", "Jazz", 200000);

        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        scan.findViewById(R.id.scan_folder_setting).performClick();
        ScanSettingActivity picker = Screens.follow(scan);
        View list = picker.findViewById(R.id.recyclerview);
        // Internal storage is the top entry, and clicking it lists the folders under the root.
        Screens.row(list, "Internal storage").performClick();
        Device.idle(500);
        Device.frames(picker, 200);
        // Only Rock is ticked: its box must be selected with a drawable to show, and Jazz's box
        // must stay unselected.
        SelectBox tick = Screens.row(list, "Rock").findViewById(R.id.scan_setting_item_checkbox);
        tick.performClick();
        assertTrue(tick.isSelected());
        assertNotNull(tick.getDrawable());
        assertFalse(Screens.row(list, "Jazz").findViewById(R.id.scan_setting_item_checkbox).isSelected());
        Device.frames(picker, 200);
        // The extra frames first make both boxes drawn in their final state for the screenshot.
        Device.shot(picker, new File("target/scan-folders.png"));

        // The start button must finish the picker with RESULT_OK and a result intent.
        picker.findViewById(R.id.scan_setting_path_start).performClick();
        ShadowActivity shadow = Shadows.shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Robolectric does not deliver results between built activities, so the scan screen
        // receives the picker's code and intent against the request it recorded.
        Shadows.shadowOf(scan).receiveResult(Shadows.shadowOf(scan).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        scan.findViewById(R.id.scan_start).performClick();
        Device.idle(2500);
        // After the scan, set -1 must hold only Loud, with Blue from Jazz left out.
        assertEquals(1, PlaylistDatabase.getInstance().getMusicCount(-1));
        Music only = PlaylistDatabase.getInstance().getMusicsInSet(-1).get(0);
        assertEquals("Loud", only.getTitle());
    }

    /**
     * The path must contain /Android/; otherwise indexOf returns -1 and substring throws.
     */
    private static String volume() {
        String volume = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0].getAbsolutePath();
        return volume.substring(0, volume.indexOf("/Android/"));
    }

    /**
     * Each call builds a new scan screen and leaves the picker listing the root's folders.
     */
    private static ScanSettingActivity openPicker() {
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        scan.findViewById(R.id.scan_folder_setting).performClick();
        ScanSettingActivity picker = Screens.follow(scan);
        Screens.row(picker.findViewById(R.id.recyclerview), "Internal storage").performClick();
        Device.idle(500);
        Device.frames(picker, 200);
        return picker;
    }

    @Test
    public void folderCountsOnlyItsOwnSongsBesideALongerNamedSibling() {
        Device.install();
        // RockLive begins with Rock, so matching by path prefix alone would count its 2 songs
        // under Rock too; Rock must show 1 song and RockLive 2.
        File rock = new File(volume(), "Rock");
        File rockLive = new File(volume(), "RockLive");
        rock.mkdirs();
        rockLive.mkdirs();
        Device.addSong(rock, 11, "Loud", "Ann", "First", "Rock", 180000);
        Device.addSong(rockLive, 12, "Stage", "Ann", "Live", "Rock", 200000);
        Device.addSong(rockLive, 13, "Encore", "Ann", "Live", "Rock", 210000);
        Device.start();

        View list = openPicker().findViewById(R.id.recyclerview);

        assertEquals(Arrays.asList("Rock", "1 song"), Device.texts(Screens.row(list, "Rock")));
        assertEquals(Arrays.asList("RockLive", "2 songs"), Device.texts(Screens.row(list, "RockLive")));
    }

    @Test
    public void backWhileAFolderIsListedStaysWhereTheUserWent() {
        Device.install();
        Device.start();
        // Only folders are made here: Rock with a Live folder inside it.
        new File(volume(), "Rock/Live").mkdirs();

        ScanSettingActivity picker = openPicker();
        View list = picker.findViewById(R.id.recyclerview);
        // After opening Rock, back must return to the storage level, where Internal storage is
        // listed and Rock's child Live is not.
        Screens.row(list, "Rock").performClick();
        picker.onBackPressed();
        Device.idle(500);
        Device.frames(picker, 200);

        List<String> shown = Device.texts(list);
        assertTrue(shown.toString(), shown.contains("Internal storage"));
        assertFalse(shown.toString(), shown.contains("Live"));
    }
}
