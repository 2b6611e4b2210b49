package skin;

import android.os.Build;

/**
 * Base of the app's themes (app.theme.PictureTheme and its DarkTheme). It derives text, track and
 * status-bar values from isLightTheme(); the theme itself supplies its colours and pictures.
 */
public abstract class BaseSkinConfig implements SkinConfig {

    /**
     * Preset accent colours offered by the accent colour dialog, the default (0xFFFFCF4D) first.
     */
    public static final int[] accentColors = {
            0xFFFFCF4D, 0xFFFF5A5A, 0xFFFF8A3D, 0xFFFF6FA5,
            0xFFB57BFF, 0xFF6C7BFF, 0xFF3FA9F5, 0xFF26C6DA,
            0xFF2BD19A, 0xFF8BD346, 0xFFA1887F
    };

    public abstract void setThemeColor(int color);

    @Override
    public boolean isDarkMode() {
        return false;
    }

    @Override
    public boolean isLightStatusBar() {
        return isLightTheme();
    }

    /**
     * Before Android 6.0 status-bar icons are always white, so a light theme needs the bar
     * darkened.
     */
    @Override
    public boolean isTintStatusBar() {
        return isLightStatusBar() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @Override
    public int getTextColor() {
        return SkinColorHelper.getTextColorForTheme(isLightTheme());
    }

    @Override
    public int getSecondaryTextColor() {
        // 54% black on light themes, 60% white on dark ones.
        return isLightTheme() ? 0x8A000000 : 0x99FFFFFF;
    }

    @Override
    public int getTrackColor() {
        return isLightTheme() ? 0x1A000000 : 0x80FFFFFF;
    }

    @Override
    public int getAdStyle() {
        return isLightTheme() ? 0 : 1;
    }
}
