/*
 * Picks a bundled theme, then builds a picture theme from a red image and its crop, and checks the
 * home background after each step by reading pixels from drawn views. The class runs in
 * Robolectric's native graphics mode so that drawing gives real pixels. The test ends with a new
 * process and a start through the welcome screen, to show the picture theme is kept. colour,
 * background and isRed are the shared pixel helpers.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.PictureTheme;
import java.io.File;
import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import skin.SkinManager;
import testutil.Device;
import testutil.Screens;

/**
 * The theme screen from the drawer: a bundled theme picked, then a picture theme made from an
 * image and its crop; the home background follows, and the picture theme is kept on a new start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityThemeTest {

    /** The colour at the middle of the view as drawn, or of its background alone. */
    private static int colour(View view, boolean background) {
        // A bitmap the size of the view. The view must already be laid out, since a zero size
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (background) {
            // A drawable on its own draws inside its bounds, so these are set to the whole view
            // first.
            view.getBackground().setBounds(0, 0, view.getWidth(), view.getHeight());
            view.getBackground().draw(new Canvas(bitmap));
        } else {
            view.draw(new Canvas(bitmap));
        }
        // Only the centre pixel is read.
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static int background(MainActivity main) {
        // The home background is the view tagged activityBackgroundColor. Only its background
        // drawable is drawn, not its children.
        return colour(main.getWindow().getDecorView().findViewWithTag("activityBackgroundColor"), true);
    }

    private static boolean isRed(int colour) {
        // Red must be more than twice both green and blue. The picked colour 200, 40, 40 passes,
        // since 200 > 80.
        return Color.red(colour) > 2 * Color.green(colour) && Color.red(colour) > 2 * Color.blue(colour);
    }

    @Test
    public void pickedAndPictureThemesChangeTheHomeBackgroundAndStay() throws Exception {
        MainActivity main = Screens.startWithLibrary();
        int first = background(main);
        main.openDrawer();
        Device.frames(main, 500);
        Screens.click(main.findViewById(R.id.main_menu_container), "Theme");
        ActivityTheme themes = Screens.follow(main);
        RecyclerView grid = themes.findViewById(R.id.theme_recycler_view);
        // There are five themes before any picture theme is added.
        assertEquals(5, grid.getAdapter().getItemCount());

        grid.getChildAt(2).findViewById(R.id.theme_image).performClick();
        Device.idle(1000);
        // The third bundled theme uses a packaged picture, and the home background changes to
        // match.
        assertEquals("skin/res/bg_002.jpg", ((PictureTheme) SkinManager.getInstance().getCurrentSkin()).getPicturePath());
        int second = background(main);
        assertNotEquals(first, second);

        // Tapping the first entry leads to picking an image, which pickAndCrop answers with a red
        // one.
        grid.getChildAt(0).performClick();
        Screens.pickAndCrop(themes, Color.rgb(200, 40, 40));
        String picture = ((PictureTheme) SkinManager.getInstance().getCurrentSkin()).getPicturePath();
        // The picture theme keeps its image as a file on disk.
        assertTrue(picture, new File(picture).isFile());
        // The new theme adds a sixth entry, the last in the grid.
        assertEquals(6, grid.getAdapter().getItemCount());
        Device.frames(themes, 300);
        Device.shot(themes, new File("target/themes.png"));
        // The new theme's thumbnail (the last of the grid) shows the picture.
        int thumb = colour(grid.getChildAt(5).findViewById(R.id.theme_image), false);
        assertTrue(Integer.toHexString(thumb), isRed(thumb));
        int red = background(main);
        assertTrue(Integer.toHexString(red), isRed(red));

        // A new process, then a cold start: the welcome screen starts the main screen by intent,
        // and that intent builds it here.
        Device.newProcess();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(welcome).getNextStartedActivity()).setup().get();
        Device.idle(500);
        assertEquals(picture, ((PictureTheme) SkinManager.getInstance().getCurrentSkin()).getPicturePath());
        // After the restart the same red background is drawn again.
        assertEquals(red, background(main));
    }
}
