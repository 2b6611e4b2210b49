/*
 * Opens the effect group list, taps Use on the 3D rotate row, and checks the effect manager, the
 * saved group index, the heading and the row labels. row finds a row by name among the list's
 * laid-out children.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.audio.util.AudioEffectManager;
import app.audio.util.EffectPreferences;
import media.plus.music.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.Device;
import testutil.Screens;

/**
 * The effect groups: "Use" on a group makes it the session effect, kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEffectGroupTest {

    @Test
    public void useMakesTheGroupTheSessionEffect() {
        MainActivity main = Screens.startWithLibrary();
        ActivityEffectGroup.launch(main);
        ActivityEffectGroup groups = Screens.follow(main);
        ViewGroup list = groups.findViewById(R.id.effect_group_recycle_view);

        Screens.click(row(list, "3D rotate"), "Use");
        Device.frames(groups, 300);

        // 3D rotate is group index 1, both in the live effect and in the preference kept for the
        // next start.
        assertEquals(1, AudioEffectManager.getInstance().getAudioEffect().getIndex());
        assertEquals(1, EffectPreferences.getGroupIndex());
        assertEquals("3D rotate", ((TextView) groups.findViewById(R.id.effect_group_name)).getText().toString());
        assertTrue(Device.texts(row(list, "3D rotate")).contains("In use"));
        // Other rows still offer Use; only the chosen row reads In use.
        assertTrue(Device.texts(row(list, "Deep bass")).contains("Use"));
    }

    /** The group row with this name. */
    private static View row(ViewGroup list, String name) {
        // Only rows that are laid out are searched, so a row scrolled out of view fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.group_effect_item_name);
            // contentEquals compares with any CharSequence, styled text included, so the label
            // need not be a String.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No group " + name);
    }
}
