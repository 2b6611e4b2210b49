package util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

/**
 * Lets activity content draw behind a transparent status bar, colours that bar, picks dark or
 * light bar icons, and sizes the spacer views that keep content below the bar.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Sets the height of a status-bar spacer view to the status bar height. Before Android 4.4
     * content never draws behind the bar, so the spacer gets no height there. A null view is
     * ignored.
     */
    public static void fitStatusBarSpace(View view) {
        if (view == null) {
            return;
        }
        int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? ScreenUtil.getStatusBarHeight(view.getContext()) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Prepares the activity's window once, at creation. With transparent, the content is laid
     * out from the top of the screen behind a see-through status bar (translucent before
     * Android 5.0); light asks for dark bar icons.
     */
    public static void initStatusBar(Activity activity, boolean light, boolean transparent) {
        Window window = activity.getWindow();
        if (transparent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setLightStatusBar(activity, light);
    }

    /**
     * Colours the status bar with color (Android 5.0 and later). With tint, a black layer of
     * tintAlpha (0 to 255) is laid over the colour: an opaque colour darkens, a transparent one
     * becomes a dim scrim; tintAlpha 0 leaves the colour as it is. light asks for dark bar icons.
     */
    public static void setStatusBar(Activity activity, boolean tint, int tintAlpha, boolean light, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int barColor = tint && tintAlpha > 0
                    ? ColorUtils.compositeColors(Color.argb(Math.min(tintAlpha, 255), 0, 0, 0), color) : color;
            activity.getWindow().setStatusBarColor(barColor);
        }
        setLightStatusBar(activity, light);
    }

    /**
     * Dark status bar icons for light backgrounds (light true), or white icons. Android 6.0 and
     * later only; earlier versions keep white icons.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
