/*
 * Drives a lock-screen activity. setup makes the window immersive, shows it over the keyguard and
 * gives it a transparent background, and refresh re-applies only the keyguard step. A main-thread
 * Handler delivers the formatted date and time to a TimeListener. startTicking fires at once and
 * then aligns the repeating tick to the next minute boundary. showLockDialog and
 * applyImmersiveFlags are static and work without an instance.
 */
package lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.ConfigFactory;
import app.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import music.controller.ScreenOnLockManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import media.plus.music.musicplayer.R;

import util.ActivityUtil;
import common.AppLog;

import dialog.TrackedDialog;
import dialog.DialogManager;

public class LockScreenClock {

    private final BaseActivity activity;

    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself before notifying, so the cycle continues even while no listener is set.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 60_000L);
            if (listener != null) {
                Date now = new Date(System.currentTimeMillis());
                listener.onTimeChanged(dateFormat.format(now), timeFormat.format(now));
            }
        }
    };

    private TimeListener listener;

    public LockScreenClock(BaseActivity activity, int clockStyle) {
        this.activity = activity;
        boolean is24Hour = false;

        // Style 2 follows the system 24-hour setting and style 1 forces 24-hour; any other value
        // gives 12-hour hh:mm, which carries no AM/PM marker.
        if (clockStyle == 2) {
            is24Hour = android.text.format.DateFormat.is24HourFormat(activity);
        } else if (clockStyle == 1) {
            is24Hour = true;
        }

        dateFormat = new SimpleDateFormat(activity.getString(R.string.date_format), Locale.getDefault());
        timeFormat = new SimpleDateFormat(is24Hour ? "HH:mm" : "hh:mm", Locale.getDefault());
    }

    private void showOverLockscreen() {
        // setShowWhenLocked exists from API 27; older releases use the window flag for the same
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                // Dismissal is requested only for an insecure keyguard, so a PIN or pattern lock
                // stays in place; any failure is logged and ignored.
                if (!keyguardManager.isKeyguardSecure()) {
                    keyguardManager.requestDismissKeyguard(activity, null);
                }
            } catch (Exception e) {
                AppLog.error(LockScreenClock.class.getSimpleName(), e);
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * 设置 immersive state
     */
    public static void applyImmersiveFlags(Window window) {
        if (window != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // 小于 4.4
                window.getDecorView().setSystemUiVisibility(8);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // From API 22 the window draws its own transparent status bar; API 19 to 21 fall
                // back to the translucent status flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                // Immersive hide-navigation lets the user swipe the navigation bar back; these
                // flags are set through the layout attributes rather than through the decor view.
                int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.systemUiVisibility = visibility;
                window.setAttributes(layoutParams);
            }
        }
    }

    public static void showLockDialog(final Activity activity) {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title =  activity.getString(R.string.lock_dialog_title);
        config.message = activity.getString(R.string.lock_dialog_msg);
        config.negativeText =  activity.getString(R.string.cancel);
        config.positiveText =  activity.getString(R.string.turn_off);
        // Turning the lock screen off saves the preference, starts ScreenOnLockManager, ends the
        // activity and then dismisses the dialog; the cancel button has no listener here.
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MusicPreferences.getInstance().setLockScreen(false);
                ScreenOnLockManager.getInstance().start();
                AndroidUtil.end(activity);
                dialog.dismiss();
            }
        };

        TrackedDialog dialog = DialogManager.createDialog(activity, config);
        // Applied before show so the dialog window matches the immersive activity behind it.
        applyImmersiveFlags(dialog.getWindow());
        dialog.show();
    }

    public void setup() {
        ActivityUtil.prepareActivity(activity);

        applyImmersiveFlags(activity.getWindow());

        showOverLockscreen();

        activity.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void dismissDialog() {
        TrackedDialog.clear();
    }

    public void refresh() {
        showOverLockscreen();
    }

    public void startTicking() {
        long now = System.currentTimeMillis();
        // Delay to the next whole minute: at 125,000 ms the remainder is 5,000, so the tick comes
        // 55,000 ms later, at 180,000. At an exact boundary the delay is a full 60,000.
        long delay = 60_000L - (now % 60_000L);

        // Run once straight away so the listener gets the current time without waiting for the
        // minute boundary. The tick it posts is replaced by the one at the boundary.
        tickRunnable.run();
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, delay);
    }

    /**
     * Must be called to end the cycle, since each tick reposts itself and keeps this instance
     * referenced from the main looper.
     */
    public void stopTicking() {
        handler.removeCallbacks(tickRunnable);
    }

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }
}
