/*
 * Runs the audio cutter on a four-second song whose decoding comes through Robolectric's
 * MediaExtractor shadow, with ClipStore registered as the MediaStore provider that receives the
 * saved clip. openLibraryWithTone prepares the song, the provider and the storage folders before
 * the app starts, and openMenu opens a song's row menu. One test saves a clip under a new name and
 * sets it as the ringtone. The other saves while the end time is still being typed. Both read back
 * what ClipStore kept in its static fields.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import testutil.Device;
import testutil.Screens;

/**
 * The audio cutter, opened from a song's menu: a clip of the song is saved under a name the user
 * gives, joins the library, and can be set as the ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorTest {

    /**
     * The device's MediaStore as far as a new clip needs it: it takes the clip's row (kept for
     * the test to read) and gives its file and type.
     */
    public static class ClipStore extends Device.MediaRows {
        /**
         * A copy of the values from the last insert. It is static, so the test reads it without
         * holding the provider instance.
         */
        static ContentValues row;
        /**
         * Where the last insert placed the clip; openFile opens this file.
         */
        static File file;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copied, so later changes the caller makes to values don't change what the test
            // reads.
            row = new ContentValues(values);
            // Joins the storage root, RELATIVE_PATH and DISPLAY_NAME with no separator added. For
            // this clip that gives Music/Clips/Ring.mp3 under the root, which matches the test's
            // expected file.
            file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Creates the folders so that the app can then write the clip through openFile.
            file.getParentFile().mkdirs();
            // Every insert gets id 40. openFile and the ringtone check both depend on that id.
            return ContentUris.withAppendedId(uri, 40);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only the uri that insert returned can be opened. Any other uri fails as a missing
            // file.
            if (!uri.equals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 40))) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Null before any insert; after one, it is the MIME type the app put in its row.
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }
    }

    /**
     * Lets the device's decoder read the song as four seconds of a tone, 8 kHz mono 16-bit, so
     * that a clip of it is large enough for the library.
     */
    private static void makeDecodable(File song) {
        // 32000 samples of 2 bytes each make 64000 bytes, which is four seconds at 8000 samples a
        // second.
        ByteBuffer pcm = ByteBuffer.allocate(64000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 32000; i++) {
            // A step of i / 4 radians per sample gives about 8000 / (8π), roughly 318 Hz. The
            // amplitude of 8000 stays well inside the 16-bit range.
            pcm.putShort((short) (8000 * Math.sin(i / 4.0)));
        }
        // Registers the samples as an audio track for the song's path, so decoding that file gives
        // them back.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), pcm.array());
    }

    /**
     * Puts the decodable four-second song "Tone" on the device, starts the app and opens the
     * library.
     */
    private static ActivityAlbum openLibraryWithTone() {
        File dir = Device.install();
        makeDecodable(Device.addSong(dir, 11, "Tone", "Ann", "First", "Pop", 4000));
        // Registers ClipStore under MediaStore's authority, so the app's MediaStore calls reach
        // it.
        Robolectric.buildContentProvider(ClipStore.class).create(MediaStore.AUTHORITY);
        // The shared storage's public folders lie under its root, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity main = Device.start();
        ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(0).performClick();
        return Screens.follow(main);
    }

    private static View openMenu(ActivityAlbum library, String title) {
        Screens.row(library.findViewById(R.id.main_fragment_container), title).findViewById(R.id.music_item_menu).performClick();
        return Screens.dialog(library);
    }

    @Test
    public void aSavedClipJoinsTheLibraryAndBecomesTheRingtone() {
        ActivityAlbum library = openLibraryWithTone();

        Screens.click(openMenu(library, "Tone"), "Audio editor");
        ActivityAudioEditor editor = Screens.follow(library);
        Device.idle(1000);
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        View saveAs = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = (EditText) ((ViewGroup) saveAs.findViewById(R.id.dialog_manager_content)).getChildAt(0);
        // The save dialog suggests the song's own name.
        assertEquals("Tone", name.getText().toString());
        name.setText("");
        Screens.click(saveAs, "SAVE");
        // An empty name is refused with a toast, and the dialog stays open for the next try.
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        name.setText("Ring");
        // Taken in seconds, the unit of DATE_ADDED, before saving, so it is a lower bound for the
        // check below.
        long before = System.currentTimeMillis() / 1000;
        Screens.click(saveAs, "SAVE");
        Device.idle(1500);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Clips/Ring.mp3"), ClipStore.file);
        assertTrue(ClipStore.file.length() > 0);
        long added = ClipStore.row.getAsLong(MediaStore.MediaColumns.DATE_ADDED);
        // Allows up to five seconds for the save to run.
        assertTrue(added + " " + before, added >= before && added <= before + 5);
        // The clip expires exactly one day after it was added: 24 × 3600 = 86400 seconds.
        assertEquals(added + 24 * 3600, (long) ClipStore.row.getAsLong(MediaStore.MediaColumns.DATE_EXPIRES));

        // The clip shows in the library under its new name, so its own menu can make it the
        // ringtone.
        Screens.click(openMenu(library, "Ring"), "Set as ringtone");
        Screens.dialog(library).findViewById(R.id.dialog_button_ok).performClick();
        Device.idle(1000);
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        String ringtone = Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE);
        // The ringtone points at the row ClipStore made, id 40.
        assertTrue(ringtone, ringtone.endsWith("/audio/media/40"));
    }

    @Test
    public void anEndTimeStillBeingTypedBoundsTheSavedClip() {
        ActivityAlbum library = openLibraryWithTone();
        Screens.click(openMenu(library, "Tone"), "Audio editor");
        ActivityAudioEditor editor = Screens.follow(library);
        Device.idle(1000);

        EditText end = editor.findViewById(R.id.audio_editor_end_time);
        // Focus stays in the end field, so 1.0 is never committed by leaving the field, and the
        // save must still use it.
        end.requestFocus();
        end.setText("1.0");
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SAVE");
        Device.idle(1500);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // A clip of one second, give or take 100 ms.
        assertEquals(1000, (long) ClipStore.row.getAsLong(MediaStore.Audio.Media.DURATION), 100);
    }
}
