package skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The colours, pictures and flags of one theme. Screens read the current one from
 * SkinManager.getCurrentSkin() and apply it to their views by tag (OnTextColorListener).
 */
public interface SkinConfig {

    /**
     * True for a light theme (dark text on a light background).
     */
    boolean isLightTheme();

    /**
     * True while the night theme (a solid dark background instead of a picture) is on.
     */
    boolean isDarkMode();

    /**
     * Whether the status bar asks for dark icons.
     */
    boolean isLightStatusBar();

    /**
     * Whether the status bar needs a dark layer to keep its icons readable.
     */
    boolean isTintStatusBar();

    /**
     * Whether the user may change the theme's picture.
     */
    boolean isSkinnable();

    /**
     * Whether the blurred copy of the picture still has to be made.
     */
    boolean needsBlur();

    /**
     * Whether the background is a picture rather than a solid colour.
     */
    boolean isPictureBased();

    /**
     * Whether title bars are left clear (light themes) rather than darkened.
     */
    boolean hasLightOverlay();

    /**
     * Whether title bars draw a shadow line below them.
     */
    boolean hasTitleShadow();

    /**
     * The accent colour: selected items, progress, highlighted text, buttons.
     */
    int getThemeColor();

    /**
     * The accent colour a theme starts with.
     */
    int getDefaultAccentColor();

    /**
     * Main text and icon colour.
     */
    int getTextColor();

    /**
     * Dimmer colour for second lines, hints, subtitles and unselected items.
     */
    int getSecondaryTextColor();

    /**
     * Translucent colour laid over items while they are pressed or selected.
     */
    int getBackgroundColor();

    int getDividerColor();

    int getDisabledColor();

    /**
     * Translucent colour that darkens title bars over the picture.
     */
    int getOverlayColor();

    /**
     * Colour of the empty part of seek and progress bars.
     */
    int getTrackColor();

    /**
     * Style of full-screen ads: 0 light, 1 dark.
     */
    int getAdStyle();

    /**
     * The screen background: the picture with the theme's mask.
     */
    Drawable getBitmapDrawable();

    /**
     * The blurred picture, for backgrounds behind dialogs and panels.
     */
    Drawable getBlurDrawable();

    Drawable getTitleBackground();

    Drawable getDialogBackground();

    Drawable getPopupBackground();

    /**
     * Loads what the theme draws with (its pictures). Returns false when that failed. Slow: call
     * it off the main thread.
     */
    boolean prepare(Context context);
}
