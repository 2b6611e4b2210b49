package testutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.crop.UCropActivity;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.view.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

import media.plus.music.musicplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * A user's hands on the app's screens: a library to browse, and taps on what a screen shows
 * (rows, menus, dialogs, popups), following the screens the app opens.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Puts three songs on the device (Music/: "Morning" and "Evening" by Ann on the album First,
     * genre Pop; Music/Rock/: "Night" by Bob on Second, Jazz), starts the app and scans them;
     * returns the home screen.
     */
    public static MainActivity startWithLibrary() {
        File dir = Device.install();
        File rock = new File(dir, "Rock");
        rock.mkdirs();
        Device.addSong(dir, 11, "Morning", "Ann", "First", "Pop", 180000);
        Device.addSong(dir, 12, "Evening", "Ann", "First", "Pop", 200000);
        Device.addSong(rock, 13, "Night", "Bob", "Second", "Jazz", 220000);
        return Device.start();
    }

    /**
     * Opens the screen the activity started last, as the system would, and lets it load.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Device.idle(300);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("No screen was opened");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            Device.idle(800);
            Device.frames(activity, 200);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps the view showing exactly this text under root: its nearest clickable parent, or its
     * item of a list.
     */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in " + Device.texts(root));
        }
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        Device.idle(300);
    }

    /** The shown view with exactly this text under root, or null. */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows this text under root. */
    public static View row(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in " + Device.texts(root));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The window of the dialog the activity shows on top. */
    public static View dialog(FragmentActivity activity) {
        Device.idle(300);
        View top = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                top = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        if (top == null) {
            throw new AssertionError("No dialog is shown");
        }
        return top;
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        Device.idle(300);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Answers the image picker the activity opened with a picture of one colour, as a gallery
     * would, then taps save on the crop screen the app opens for it and hands its result back.
     */
    public static void pickAndCrop(Activity from, int color) throws Exception {
        Device.idle(300);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(from).getNextStartedActivityForResult();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(from).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Device.idle(300);
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(from).getNextStartedActivityForResult();
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        Device.frames(screen, 800);
        screen.findViewById(R.id.crop_save).performClick();
        Device.idle(1000);
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        if (Shadows.shadowOf(screen).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("Crop failed: " + (result == null ? null : result.getSerializableExtra("com.prisario.crop.Error")));
        }
        Shadows.shadowOf(from).receiveResult(crop.intent, Activity.RESULT_OK, result);
        Device.idle(1000);
    }

    /**
     * Drags the list's row by the grip (a drag handle, or the row itself, held for a long press
     * first) down by this many row heights, or up when negative, in small steps, then lets go.
     */
    public static void drag(RecyclerView list, View row, View grip, float rows) {
        int[] at = new int[2];
        int[] origin = new int[2];
        grip.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + grip.getWidth() / 2f;
        float y = at[1] - origin[1] + grip.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (grip == row) {
            Device.idle(800);
        }
        int steps = Math.round(Math.abs(rows) * 10);
        for (int step = 1; step <= steps; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + Math.signum(rows) * step * row.getHeight() / 10f, 0));
            Device.idle(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + rows * row.getHeight(), 0));
        Device.idle(500);
    }

    /** Taps the middle of the now-playing seek bar: the song goes to about 100 s. */
    public static void seekToMiddle(MusicPlayActivity screen) {
        SeekBar bar = screen.findViewById(R.id.music_play_progress);
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        Device.idle(500);
    }
}
