/*
 * Drives the equalizer screen through its views and checks two things side by side: the band
 * sliders as read from the screen, and the band levels of the platform Equalizer, reached by
 * reflection into the app's effect objects. The one test turns the effect on, drags a band, picks
 * a preset, saves it under a name and restarts the process, so each later check depends on the
 * earlier steps. The helpers open the screen from the drawer, read the sliders and levels, and
 * work the preset dialogs, and each leaves time for the screen to settle before it returns.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.effect.GraphicEqualizer;
import app.audio.util.AudioEffectManager;
import app.audio.effect.PresetAudioEffects;

import com.prisario.music.view.SeekBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testutil.Device;
import testutil.Screens;

/**
 * The equalizer opened from the drawer: switched on, a preset moves the band sliders and the
 * platform Equalizer's levels, a band follows a drag, and a saved preset is there after a new
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /**
     * The drawer is opened and given time before its equalizer entry is clicked; the result is the
     * screen that click starts, as Screens.follow yields it.
     */
    private static ActivityEqualizer openEqualizer(MainActivity main) {
        main.openDrawer();
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_equalizer).performClick();
        return Screens.follow(main);
    }

    /** The band sliders' positions, in thousandths of their range. */
    private static int[] sliders(ActivityEqualizer equalizer) {
        RecyclerView bands = equalizer.findViewById(R.id.equalizer_recycler);
        int[] out = new int[bands.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            SeekBar bar = bands.getChildAt(i).findViewById(R.id.equalizer_item_seek);
            // Scaling to thousandths keeps the checks independent of the slider's max. Integer
            // division truncates, so progress 63 of 100 gives 1000 * 63 / 100 = 630.
            out[i] = 1000 * bar.getProgress() / bar.getMax();
        }
        return out;
    }

    /** The levels of the platform Equalizer the app's five-band equalizer holds, in millibels. */
    private static int[] platformLevels() {
        try {
            // Follows a chain of private fields: effect, then effects, then equalizer. The first
            // holder is the fully named app.audio.effect class, not the app.audio.util class of
            // the same simple name imported for isEffectEnabled. A renamed field makes
            // getDeclaredField throw, and that surfaces as the IllegalStateException below.
            Object effects = field(app.audio.effect.AudioEffectManager.class, "effect").get(app.audio.effect.AudioEffectManager.getInstance());
            Object bands = field(PresetAudioEffects.class, "effects").get(effects);
            Equalizer equalizer = (Equalizer) field(GraphicEqualizer.class, "equalizer").get(bands);
            int[] out = new int[equalizer.getNumberOfBands()];
            // Bands are read in index order, so element 2 is the middle of the five bands that the
            // drag and preset checks use.
            for (short band = 0; band < out.length; band++) {
                out[band] = equalizer.getBandLevel(band);
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDeclaredField finds only fields declared on the given class itself, which is why each
     * step names the exact class that holds the field; setAccessible lets a private field be read.
     */
    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Taps the preset of this name in the preset list that the title opens. */
    private static void choosePreset(ActivityEqualizer equalizer, String name) {
        equalizer.findViewById(R.id.equalizer_text).performClick();
        Device.idle(300);
        // The preset is found by its visible text in the dialog the title click has just opened,
        // so that dialog must be the latest one.
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
        Device.frames(equalizer, 500);
    }

    /** Drags a finger up the middle of a band's upright slider by the given pixels. */
    private static void drag(ActivityEqualizer equalizer, int band, float up) {
        // The touch goes to the slider's parent, whose centre on screen comes from its window
        // location plus half its size.
        View frame = (View) ((RecyclerView) equalizer.findViewById(R.id.equalizer_recycler)).getChildAt(band)
                .findViewById(R.id.equalizer_item_seek).getParent();
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        float x = at[0] + frame.getWidth() / 2f;
        float y = at[1] + frame.getHeight() / 2f + 0.9f;
        long time = SystemClock.uptimeMillis();
        equalizer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart each climb a tenth of the distance. With up = 40 the finger ends
        // 40 px above where it went down, and the up event comes at 200 ms.
        for (int step = 1; step <= 10; step++) {
            equalizer.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x, y - up * step / 10, 0));
        }
        equalizer.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y - up, 0));
        Device.frames(equalizer, 300);
    }

    /** The presets the title's list offers, scrolled through. */
    private static List<Object> presets(ActivityEqualizer equalizer) {
        equalizer.findViewById(R.id.equalizer_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Items are read from the adapter rather than from the shown rows, so presets scrolled out
        // of view are counted too.
        ListAdapter list = ((ListView) dialog.findViewById(R.id.dialog_list_view)).getAdapter();
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(list.getItem(i));
        }
        // Dismissed so that a later call finds a fresh dialog as the latest one.
        dialog.dismiss();
        return out;
    }

    @Test
    public void presetMovesTheSlidersAndTheEqualizerAndASavedPresetStays() {
        MainActivity main = Screens.startWithLibrary();
        // Playback is started from the main screen's play button before the equalizer screen
        // opens.
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        ActivityEqualizer equalizer = openEqualizer(main);
        // The box switches the effect on, and the assertion below checks this through the imported
        // manager.
        equalizer.findViewById(R.id.equalizer_box).performClick();
        Device.frames(equalizer, 300);
        assertTrue(AudioEffectManager.getInstance().isEffectEnabled());

        // A drag up the middle band raises it on the slider and in the platform Equalizer.
        drag(equalizer, 2, 40);
        // 600 thousandths is above the slider's middle of 500, and 300 millibels is above a level
        // of 0, so both readings show that the band went up.
        assertTrue(sliders(equalizer)[2] > 600);
        assertTrue(platformLevels()[2] > 300);
        Device.idle(1500);

        choosePreset(equalizer, "Jazz");
        assertEquals("Jazz", ((TextView) equalizer.findViewById(R.id.equalizer_text)).getText().toString());
        // Jazz is 400, 200, -200, 200 and 500 millibels; a slider spans -1500 to 1500 in 100 steps.
        assertArrayEquals(new int[]{630, 560, 430, 560, 660}, sliders(equalizer));
        assertArrayEquals(new int[]{400, 200, -200, 200, 500}, platformLevels());

        equalizer.findViewById(R.id.equalizer_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = (EditText) ((ViewGroup) save.findViewById(R.id.dialog_manager_content)).getChildAt(0);
        // An empty name must be refused with a toast before the real name is tried in the same
        // dialog.
        name.setText("");
        Screens.click(save.getWindow().getDecorView(), "Save");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        name.setText("Mine");
        Screens.click(save.getWindow().getDecorView(), "Save");
        Device.idle(500);
        assertEquals("Mine", ((TextView) equalizer.findViewById(R.id.equalizer_text)).getText().toString());

        // After the new process only stored data remains, so seeing "Mine" with Jazz's slider
        // positions shows that both the preset and the choice of it were kept.
        Device.newProcess();
        equalizer = openEqualizer(Device.start());
        assertEquals("Mine", ((TextView) equalizer.findViewById(R.id.equalizer_text)).getText().toString());
        assertArrayEquals(new int[]{630, 560, 430, 560, 660}, sliders(equalizer));
        // The saved preset comes last, after the other eleven entries.
        assertEquals(Arrays.asList("Custom", "Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz",
                "Pop", "Rock", "Mine"), presets(equalizer));
    }
}
