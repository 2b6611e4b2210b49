/*
 * Fixed dark variant of the picture theme that reports a non-light, dark-mode look and replaces
 * all three picture drawables with the same solid ColorDrawable, so it needs no bitmap. Popup and
 * dialog backgrounds use the night popup drawable, and the title bar uses the overlay color
 * 0x33000000.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import media.plus.music.musicplayer.R;

import androidx.appcompat.content.res.AppCompatResources;
import common.AppContext;

public class DarkTheme extends PictureTheme {

    @Override
    public boolean isSkinnable() {
        return false;
    }

    /**
     * Blur is never requested, because getBlurDrawable returns a plain color rather than a blurred
     * bitmap.
     */
    @Override
    public boolean needsBlur() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }


    @Override
    public Drawable getBlurDrawable() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public Drawable getBlurDrawableWithBorder() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public int getThemeCode() {
        // Code 99 is what PictureTheme.copyTheme checks to build a DarkTheme, and it also feeds
        // equals and hashCode.
        return 99;
    }


    @Override
    public int getOverlayColor() {
        return 0x33000000;
    }

    @Override
    public boolean isDarkMode() {
        return true;
    }

    @Override
    public Drawable getPopupBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getTitleBackground() {
        return new ColorDrawable(getOverlayColor());
    }

    @Override
    public boolean hasTitleShadow() {
        return true;
    }

    @Override
    public Drawable getDialogBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isPictureBased() {
        return false;
    }

    @Override
    public boolean hasLightOverlay() {
        return false;
    }

    @Override
    public boolean prepare(Context context) {
        // There is nothing to load, so preparation always succeeds, unlike PictureTheme.prepare,
        // which fails when the main bitmap cannot be loaded.
        return true;
    }

    @Override
    public Drawable getBitmapDrawable() {
        return new ColorDrawable(0xFF222222);
    }
}
