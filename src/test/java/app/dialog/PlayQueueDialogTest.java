/*
 * Adds four songs, starts playback with the home play button, opens the queue dialog and drags the
 * last row upward by its handle. It then checks the player's queue, the texts of the rows and
 * which song the next button plays. titles turns songs into titles, so whole orders compare in one
 * assertion.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.MainActivity;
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
 * The queue opened from the mini player: dragging a song by its handle reorders the queue, and
 * the new order is what plays next.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueDialogTest {

    @Test
    public void dragReordersTheQueueAndTheNewOrderPlaysNext() {
        File dir = Device.install();
        Device.addSong(dir, 11, "Morning", "Ann", "First", "Pop", 180000);
        Device.addSong(dir, 12, "Evening", "Ann", "First", "Pop", 200000);
        Device.addSong(dir, 13, "Night", "Bob", "Second", "Jazz", 220000);
        Device.addSong(dir, 14, "Noon", "Bob", "Second", "Jazz", 220000);
        MainActivity main = Device.start();
        main.findViewById(R.id.main_control_play_pause).performClick();
        Device.idle(500);
        AudioController player = AudioController.getInstance();
        // Play builds the queue in title order with Evening first, not in the order the songs were
        // added.
        assertEquals(Arrays.asList("Evening", "Morning", "Night", "Noon"), titles(player.getMusicListCopy(true)));

        main.findViewById(R.id.main_control_list).performClick();
        Device.idle(500);
        PlayQueueDialog dialog = null;
        // Looks among the activity's fragments for the open queue dialog. If there is none, dialog
        // stays null and the next line fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayQueueDialog) {
                dialog = (PlayQueueDialog) fragment;
            }
        }
        RecyclerView list = dialog.getDialog().findViewById(R.id.current_list_recycler);
        // Child 3 is Noon, the last row. The negative distance drags it upward.
        View row = list.getChildAt(3);
        Screens.drag(list, row, row.findViewById(R.id.music_item_drag), -2.2f);

        // Noon moves up two places, to just after the playing Evening.
        assertEquals(Arrays.asList("Evening", "Noon", "Morning", "Night"), titles(player.getMusicListCopy(true)));
        // Each row shows a title and then the artist after a dash, so the rows follow the new
        // order too.
        assertEquals(Arrays.asList("Evening", " - Ann", "Noon", " - Bob", "Morning", " - Ann", "Night", " - Bob"), Device.texts(list));
        main.findViewById(R.id.main_control_next).performClick();
        Device.idle(500);
        // Evening was playing, so next plays the song now after it, Noon, rather than Morning.
        assertEquals("Noon", player.getCurrentMusic().getTitle());
    }

    private static List<String> titles(List<Music> songs) {
        List<String> titles = new ArrayList<>();
        for (Music music : songs) {
            titles.add(music.getTitle());
        }
        return titles;
    }
}
