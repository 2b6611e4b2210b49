package touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for hold-to-repeat buttons: a press calls the listener once at once and, while
 * the finger stays down, again every interval milliseconds after a short initial pause. Lifting,
 * cancelling or leaving the view stops the repeats. The view shows its pressed state meanwhile.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    /**
     * Told on the press and on each repeat while the view is held.
     */
    public interface RepeatListener {
        void onFastForward(View v);
    }

    private static final int DEFAULT_INTERVAL = 100;
    private static final int INITIAL_DELAY = 400;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int interval;
    private final RepeatListener listener;
    private View touchedView;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchedView != null) {
                handler.postDelayed(this, interval);
                listener.onFastForward(touchedView);
            }
        }
    };

    public RepeatTouchListener(RepeatListener listener) {
        this(DEFAULT_INTERVAL, listener);
    }

    public RepeatTouchListener(int interval, RepeatListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = v;
                v.setPressed(true);
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, INITIAL_DELAY);
                listener.onFastForward(v);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the view ends the repeats as a lift would.
                if (touchedView != null && (event.getX() < 0 || event.getY() < 0
                        || event.getX() > v.getWidth() || event.getY() > v.getHeight())) {
                    stop(v);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop(v);
                return true;
            default:
                return false;
        }
    }

    private void stop(View v) {
        touchedView = null;
        v.setPressed(false);
        handler.removeCallbacks(repeatRunnable);
    }
}
