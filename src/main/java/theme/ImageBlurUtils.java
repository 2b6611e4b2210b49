package theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;

import com.prisario.music.activity.WelcomeActivity;

import skin.SkinConfig;
import skin.SkinManager;

/**
 * Small screen helpers around the theme: status bar colour of the list screens, the blurred theme
 * background, and the start screen that redirects go to.
 */
public final class ImageBlurUtils {

    private ImageBlurUtils() {
    }

    /**
     * The screen every activity is sent to while the app has not finished its cold start.
     */
    public static Class<?> getTargetActivity() {
        return WelcomeActivity.class;
    }

    /**
     * Status bar colour of the list screens, whose title bar lies behind the status bar: clear,
     * or a dim layer where the theme needs one to keep the white status-bar icons readable (light
     * themes before Android 6.0).
     */
    public static int resolveThemeStyle(Activity activity, SkinConfig skin) {
        return skin.isTintStatusBar() ? 0x33000000 : Color.TRANSPARENT;
    }

    /**
     * Gives the view the blurred picture of the current theme as its background.
     */
    public static void loadBlurBackground(View view) {
        if (view != null) {
            ViewCompat.setBackground(view, SkinManager.getInstance().getCurrentSkin().getBlurDrawable());
        }
    }

    /**
     * Puts the two player panels of a screen in place: the mini player in bannerId and the larger
     * control panel in banner2Id.
     */
    public static void loadBanner(FragmentActivity activity, int bannerId, int banner2Id) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(bannerId, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                .replace(banner2Id, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
