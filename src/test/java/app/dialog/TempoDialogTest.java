/*
 * Opens the tempo dialog over the home screen, moves the pitch bar and the speed bar one step
 * right each with a key press, and checks the saved preferences, the player's speed and the two
 * labels.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import app.util.MusicPreferences;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.view.SeekBar;

import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Device;
import testutil.Screens;

/**
 * The pitch and speed dialog: moving a bar sets the player's pitch or speed and saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class TempoDialogTest {

    @Test
    public void movingTheBarsSetsAndSavesPitchAndSpeed() {
        MainActivity main = Screens.startWithLibrary();
        TempoDialog.newInstance().show(main.getSupportFragmentManager(), null);
        View dialog = Screens.dialog(main);
        assertTrue(Device.texts(dialog).contains("Pitch: 0"));

        SeekBar pitch = dialog.findViewById(R.id.popup_seek_pitch);
        // A right-arrow key press moves a bar by exactly one step, with no touch coordinates
        // needed.
        pitch.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        SeekBar speed = dialog.findViewById(R.id.popup_seek_speed);
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Device.idle(300);

        // One step of 24 is a semitone up; one step of 20 from the middle is 1.1x.
        assertEquals(1.0595f, MusicPreferences.getInstance().getPlayPitch(), 0.001f);
        // 1.0595 above is 2 to the power 1/12, the ratio of one semitone; speed moves from 1.0 to
        // 1.1.
        assertEquals(1.1f, MusicPreferences.getInstance().getPlaySpeed(), 0.001f);
        // The player itself runs at the new speed, not only the saved preference.
        assertEquals(1.1f, AudioController.getInstance().getSpeed(), 0.001f);
        // The pitch label counts semitones with a sign, and the speed label shows two decimals
        // followed by x.
        assertTrue(Device.texts(dialog).contains("Pitch: +1"));
        assertTrue(Device.texts(dialog).contains("Speed: 1.10 x"));
    }
}
