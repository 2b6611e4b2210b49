package music.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.MusicPreferences;

/**
 * The sleep timer. While it runs, listeners get the remaining time every second. When the time
 * is up the end action runs, unless "stop after the current song" is on and a song is playing:
 * then the timer waits for that song to end (AudioController.enableSleepTimer) and the action
 * runs on its completion.
 */
public class SleepTimer {
    /** Counting down; the event carries the remaining milliseconds. */
    public static final int STATE_RUNNING = 0;
    /** The time is up; waiting for the current song to end. */
    public static final int STATE_WAITING = 1;
    /** No timer. */
    public static final int STATE_IDLE = 2;

    private static final SleepTimer INSTANCE = new SleepTimer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TimerListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private long endTime;
    private int minutes;
    private Runnable action;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getRemaining();
            if (remaining > 0) {
                dispatch();
                handler.postDelayed(this, Math.min(1000, remaining));
            } else {
                onTimeUp();
            }
        }
    };

    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the timer, replacing a running one. A duration of 0 or less only cancels. The
     * context is the screen that sets the timer; it is not kept.
     */
    public void start(Context context, int duration, TimeUnit unit, Runnable endAction) {
        handler.removeCallbacks(tick);
        AudioController.getInstance().cancelSleepTimer();
        if (duration <= 0) {
            cancel();
            return;
        }
        this.action = endAction;
        this.minutes = (int) unit.toMinutes(duration);
        this.endTime = SystemClock.elapsedRealtime() + unit.toMillis(duration);
        this.state = STATE_RUNNING;
        tick.run();
    }

    private void onTimeUp() {
        if (MusicPreferences.getInstance().isTimerAfterPlay() && AudioController.getInstance().isPlaying()) {
            state = STATE_WAITING;
            dispatch();
            AudioController.getInstance().enableSleepTimer();
        } else {
            fire();
        }
    }

    /**
     * Ends the timer now and runs its end action.
     */
    public void fire() {
        Runnable endAction = action;
        reset();
        if (endAction != null) {
            endAction.run();
        }
    }

    /**
     * Drops the timer without running its action.
     */
    public void cancel() {
        reset();
    }

    private void reset() {
        handler.removeCallbacks(tick);
        boolean changed = state != STATE_IDLE;
        state = STATE_IDLE;
        minutes = 0;
        action = null;
        if (changed) {
            dispatch();
        }
    }

    /**
     * STATE_RUNNING, STATE_WAITING or STATE_IDLE.
     */
    public int getState() {
        return state;
    }

    /**
     * The milliseconds left while running, else 0.
     */
    public long getRemaining() {
        return state == STATE_RUNNING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    /**
     * The length the running timer was set to, in minutes; 0 without a timer.
     */
    public int getMinutes() {
        return state == STATE_IDLE ? 0 : minutes;
    }

    /**
     * Sends the current state again, e.g. after the end action was changed.
     */
    public void notifyChanged() {
        dispatch();
    }

    public void addListener(TimerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }

    private void dispatch() {
        long remaining = getRemaining();
        for (TimerListener listener : new ArrayList<>(listeners)) {
            listener.onTimerEvent(state, remaining);
        }
    }

    /**
     * Told of each tick and each change of state.
     */
    public interface TimerListener {
        void onTimerEvent(int state, long remaining);
    }
}
