package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread; calls off the main thread are posted to it.
 */
public final class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * Shows a string resource for Toast.LENGTH_SHORT.
     */
    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a string resource for duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
     */
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        show(context, context.getText(resId), duration);
    }

    /**
     * Shows text for Toast.LENGTH_SHORT.
     */
    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        // The application context keeps a toast shown after a finishing activity from leaking it.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, duration).show();
                }
            });
        }
    }
}
