package testutil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.util.EffectPreferences;
import app.database.PlaylistDatabase;
import app.lrc.DeskLrcManager;
import app.player.BassPlayer;
import app.player.MediaPlayerCore;
import app.renrevik.RenreVikManager;
import app.task.TaskExecutor;
import app.util.MusicPreferences;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import common.AppContext;
import loader.LyricLoader;
import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import music.controller.ScreenOnLockManager;
import music.controller.SleepTimer;
import prefs.SharedPrefs;
import utils.AvailabilityChecker;
import widget.MediaSessionManager;

/**
 * What a device would hold for the app under test: audio files with their MediaStore rows, the
 * read permission, and the main looper and background threads given time to run.
 */
public final class Device {

    private Device() {
    }

    /** The MediaStore audio rows a test puts on the device. */
    public static class MediaRows extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "artist", "album", "album_id", "year", "track",
                    "duration", "_size", "date_added", "date_modified", "_data", "genre", "is_music"});
            for (Object[] row : ROWS) {
                // A look-up of one file by its path finds that file's row alone.
                if (selection == null || !selection.replace(" ", "").equals("_data=?") || row[11].equals(args[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Grants the audio read permission and registers the MediaStore rows; returns the music
     * folder the songs' files go in.
     */
    public static File install() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        MediaRows.ROWS.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaRows.class).create(info);
        File dir = new File(app.getFilesDir(), "Music");
        dir.mkdirs();
        return dir;
    }

    /**
     * Robolectric gives each test a new application but keeps static fields. What the app keeps
     * in them for one process is dropped here, as a new process would start: the player (its
     * thread ended), its service, the media session, the sleep timer, the lock screen's receiver,
     * the library database (closed), the preferences, the audio effects, the lyric loader, both
     * lyric overlays, the tap guard and the app state (AppContext's counts and listeners, which the
     * application's onCreate then registers again). Files and databases on the device stay.
     * install() starts with it; a test calls it again to start the app anew.
     */
    public static void newProcess() {
        try {
            Object controller = field(AudioController.class, "instance").get(null);
            if (controller != null) {
                // The old player's thread ends with its process, and its messages to the main
                // thread are dropped.
                Object player = field(AudioController.class, "player").get(controller);
                ((TaskExecutor) field(BassPlayer.class, "executor").get(player)).getHandler().getLooper().quit();
                ((Handler) field(BassPlayer.class, "handler").get(player)).removeCallbacksAndMessages(null);
            }
            SleepTimer.getInstance().cancel();
            Object database = field(PlaylistDatabase.class, "instance").get(null);
            if (database != null) {
                ((PlaylistDatabase) database).close();
            }
            Object session = field(MediaSessionManager.class, "instance").get(null);
            if (session != null) {
                ((MediaSessionManager) session).deactivate();
            }
            Object lock = field(ScreenOnLockManager.class, "instance").get(null);
            if (lock != null) {
                try {
                    ((ScreenOnLockManager) lock).unregister(RuntimeEnvironment.getApplication());
                } catch (IllegalArgumentException e) {
                    // It was registered with an earlier test's application.
                }
            }
            for (Field field : new Field[]{field(AudioController.class, "instance"), field(MusicPlayService.class, "service"),
                    field(MediaSessionManager.class, "instance"), field(ScreenOnLockManager.class, "instance"),
                    field(PlaylistDatabase.class, "instance"), field(MusicPreferences.class, "instance"),
                    field(LyricLoader.class, "instance"), field(DeskLrcManager.class, "instance"),
                    field(RenreVikManager.class, "instance"), field(app.audio.util.AudioEffectManager.class, "instance"),
                    field(app.audio.effect.AudioEffectManager.class, "instance"), field(BaseActivity.class, "redirectedClassName")}) {
                field.set(null, null);
            }
            field(SharedPrefs.class, "preferences").set(field(EffectPreferences.class, "prefs").get(null), null);
            field(MediaPlayerCore.class, "audioSessionId").setInt(null, -1);
            // The tap guard's last time is of the old process's clock.
            field(AvailabilityChecker.class, "lastTime").setLong(null, -500);
            AppContext state = AppContext.getInstance();
            field(AppContext.class, "topActivity").set(state, null);
            field(AppContext.class, "activityCount").setInt(state, 0);
            field(AppContext.class, "startedCount").setInt(state, 0);
            ((List<?>) field(AppContext.class, "services").get(state)).clear();
            ((List<?>) field(AppContext.class, "stateListeners").get(state)).clear();
            state.setInitialized(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Starts the app from its launcher to the home screen, then scans the device's songs into the
     * library from the scan screen; returns the home screen.
     */
    public static MainActivity start() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(welcome).getNextStartedActivity()).setup().get();
        idle(500);
        Robolectric.buildActivity(ScanMusicActivity.class).setup().get().findViewById(R.id.scan_start).performClick();
        idle(2500);
        return main;
    }

    /**
     * Writes a song file of one megabyte and its MediaStore row, and lets the player read the
     * file as a song of the given length.
     */
    public static File addSong(File dir, int mediaId, String title, String artist, String album, String genre, int durationMs) {
        File file = new File(dir, title + ".mp3");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(1 << 20);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        MediaRows.ROWS.add(new Object[]{mediaId, title, artist, album, mediaId * 10, 2020, mediaId, durationMs,
                file.length(), 1600000000L + mediaId, 1600000000L + mediaId, file.getAbsolutePath(), genre, 1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * Runs the main looper for the given real time, so that work posted from background threads
     * gets done.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Runs the main looper and draws the activity's window frame by frame for the given real
     * time, as a device's display would, so that animations driven by drawing move on.
     */
    public static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            root.draw(canvas);
            idle(16);
        }
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void shot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Deletes a song's file and its MediaStore row, as the device does when a file goes. */
    public static void removeSong(File file) {
        file.delete();
        MediaRows.ROWS.removeIf(row -> file.getAbsolutePath().equals(row[11]));
    }
}
