/*
 * Runs the app from a fresh install with three songs, as the launcher would. It checks the
 * hand-off from WelcomeActivity to MainActivity, the library scan, the count on the home grid and
 * the drawer's items. Along the way it prints the texts the home screen and the drawer show, and
 * saves a screenshot.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.database.PlaylistDatabase;
import java.io.File;
import java.util.List;
import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import testutil.Device;

/**
 * The app's start: the launcher opens the home screen, a scan fills the library, and the home
 * counts follow. Run alone, it is the README's start command: it prints what the home screen
 * shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensHomeAndScanFillsTheCounts() throws Exception {
        File dir = Device.install();
        Device.addSong(dir, 11, "Morning", "Ann", "First", "Pop", 180000);
        Device.addSong(dir, 12, "Evening", "Ann", "First", "Pop", 200000);
        Device.addSong(dir, 13, "Night", "Bob", "Second", "Jazz", 220000);

        // The welcome screen only asks for MainActivity and finishes, so the test builds
        // MainActivity from that recorded intent.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.idle(500);
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        scan.findViewById(R.id.scan_start).performClick();
        // The scan runs off the main thread, so 2500 ms of real time passes before the library is
        // checked.
        Device.idle(2500);
        // The library now holds exactly the three rows added above.
        assertEquals(3, PlaylistDatabase.getInstance().getMusicCount(-1));

        View grid = main.findViewById(R.id.main_info_grid);
        List<String> home = Device.texts(main.findViewById(R.id.main_fragment_container));
        System.out.println("Home screen: " + home);
        // On failure, the message lists every text the home screen showed.
        assertTrue(home.toString(), Device.texts(grid).contains("3"));

        // Drawing frames first lets layout and animations settle, so the screenshot shows the
        // finished screen.
        Device.frames(main, 300);
        Device.shot(main, new File("target/home.png"));

        main.openDrawer();
        // The drawer slides in as it is drawn, so its items are read only after 800 ms of frames.
        Device.frames(main, 800);
        List<String> items = Device.texts(main.findViewById(R.id.main_menu_container));
        System.out.println("Drawer: " + items);
        assertTrue(items.toString(), items.contains("Sleep timer") && items.contains("Settings"));

    }
}
