/*
 * Runs the app through Robolectric with native graphics, so views really draw and their pixels can
 * be read. The test plays Evening and sets gallery artwork on it through the song menu. It checks
 * by pixel colour that only Evening's row shows the artwork, then the now-playing screen, and that
 * it is still shown after a new process starts from WelcomeActivity.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.prisario.music.activity.ActivityAlbum;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.WelcomeActivity;
import java.io.File;
import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import testutil.Device;
import testutil.Screens;

/**
 * Artwork chosen for a song from the song menu: an image from the gallery, cropped, shows in the
 * song's row and on the now-playing screen, and is kept on a new start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkManageDialogTest {

    /**
     * The first tile of the main grid opens the library, which Screens.follow returns as the
     * started activity.
     */
    private static ActivityAlbum openLibrary(MainActivity main) {
        ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(0).performClick();
        return Screens.follow(main);
    }

    /** Whether the middle of the view, as drawn, is green. */
    private static boolean isGreen(View view) {
        // Draws the view into its own bitmap and samples the middle pixel. The pixel counts as
        // green when its green channel is over twice both red and blue: for rgb(30, 180, 60), 180
        // > 60 and 180 > 120.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int colour = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        return Color.green(colour) > 2 * Color.red(colour) && Color.green(colour) > 2 * Color.blue(colour);
    }

    private static View rowArtwork(ActivityAlbum library, String title) {
        // Runs 500 ms of frames first, so artwork loaded after an earlier action is drawn.
        Device.frames(library, 500);
        return Screens.row(library.findViewById(R.id.main_fragment_container), title).findViewById(R.id.music_item_album);
    }

    @Test
    public void galleryArtworkShowsInTheRowAndNowPlayingAndIsKept() throws Exception {
        MainActivity main = Screens.startWithLibrary();
        ActivityAlbum library = openLibrary(main);
        View songs = library.findViewById(R.id.main_fragment_container);
        // Playing Evening first puts it in the main screen's control pager, which the test opens
        // later.
        Screens.row(songs, "Evening").performClick();
        Device.idle(1000);
        assertFalse(isGreen(rowArtwork(library, "Evening")));

        Screens.row(songs, "Evening").findViewById(R.id.music_item_menu).performClick();
        Screens.click(Screens.dialog(library), "Artwork");
        Screens.click(Screens.dialog(library), "Choose from gallery");
        Screens.pickAndCrop(library, Color.rgb(30, 180, 60));
        assertTrue(isGreen(rowArtwork(library, "Evening")));
        // Morning's row stays unchanged, so the artwork belongs to one song only.
        assertFalse(isGreen(rowArtwork(library, "Morning")));

        ViewGroup pages = main.findViewById(R.id.main_control_pager);
        // Finds the pager page showing Evening and taps it to open the now-playing screen.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (Device.texts(pages.getChildAt(i)).contains("Evening")) {
                pages.getChildAt(i).performClick();
                break;
            }
        }
        MusicPlayActivity screen = Screens.follow(main);
        Device.frames(screen, 500);
        // Saves the picture for inspection; the assertion checks the live view.
        Device.shot(screen, new File("target/artwork.png"));
        assertTrue(isGreen(screen.findViewById(R.id.music_play_album)));

        // Restarts as a new process, then follows WelcomeActivity to the MainActivity it starts,
        // so the final check shows the artwork survived the restart.
        Device.newProcess();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(welcome).getNextStartedActivity()).setup().get();
        Device.idle(500);
        assertTrue(isGreen(rowArtwork(openLibrary(main), "Evening")));
    }
}
