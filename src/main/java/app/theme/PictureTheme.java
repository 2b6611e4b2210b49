/*
 * Skin configuration built from a background picture. setPicturePath records where the picture
 * comes from and flags the one light picture, and prepare then loads a main bitmap and a second
 * bitmap at size 80 through ThemeBitmapLoader. Most colors, the overlay, and the title, popup and
 * dialog backgrounds switch on that light flag. The drawable getters wrap whatever bitmaps prepare
 * or setBitmap has stored in TintedDrawables, masked in the dark case. copyTheme clones the
 * settings into a new PictureTheme or DarkTheme, and equality rests only on class, theme code and
 * picture path.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import media.plus.music.musicplayer.R;

import androidx.appcompat.content.res.AppCompatResources;
import skin.BaseSkinConfig;
import skin.TintedDrawable;
import common.AppContext;

/**
 * 根据图片生成的主题
 *
 */
public class PictureTheme extends BaseSkinConfig {

    /**
     * Set only by setPicturePath or copied in copyTheme; it is true exactly when the picture path
     * is the bundled white background.
     */
    private boolean light;
    protected int themeColor;
    protected String thumbPath;
    protected int thumbRes;
    protected String picturePath;

    /**
     * Main picture, loaded in prepare at thumbSize and shown by getBitmapDrawable.
     */
    private Bitmap bitmap;
    /**
     * Second bitmap, loaded at size 80, that backs both blur drawables; while it is null,
     * needsBlur reports true.
     */
    private Bitmap blurBitmap;
    private int thumbSize = 0;
    /**
     * Mask color applied over the bitmaps in dark mode; copyTheme copies it.
     */
    private int borderColor = 0x33000000;

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public int getDividerColor() {
        return isLightTheme() ? 0x0D000000 : 0x1AFFFFFF;
    }

    @Override
    public boolean isSkinnable() {
        return true;
    }

    @Override
    public void setThemeColor(int color) {
        themeColor = color;
    }

    @Override
    public boolean needsBlur() {
        // True until the blurred bitmap exists, and always true for the light theme, whose blur
        // drawable is the unmasked bitmap.
        return blurBitmap == null || isLightTheme();
    }

    @Override
    public int getDefaultAccentColor() {
        return -12467;
    }

    @Override
    public boolean isLightTheme() {
        return light;
    }

    @Override
    public int getDisabledColor() {
        return 0x1A000000;
    }

    @Override
    public Drawable getBlurDrawable() {
        Resources res = AppContext.getInstance().getContext().getResources();
        Drawable drawable = new BitmapDrawable(res, blurBitmap);
        // Light themes return the plain blurred bitmap; dark ones get a fixed mask color rather
        // than borderColor, unlike getBlurDrawableWithBorder.
        if (isLightTheme()) {
            return drawable;
        }
        TintedDrawable tintedDrawable = new TintedDrawable(drawable);
        tintedDrawable.setMaskColor(0xBF2A3139);
        return tintedDrawable;
    }

    @Override
    public boolean isPictureBased() {
        return true;
    }

    public PictureTheme copyTheme(int code, boolean includeBitmap) {
        // Code 99 matches DarkTheme.getThemeCode, so passing it yields a DarkTheme; any other code
        // yields a plain PictureTheme, and the code itself is not stored.
        PictureTheme theme = code == 99 ? new DarkTheme() : new PictureTheme();
        theme.thumbPath = this.thumbPath;
        theme.picturePath = this.picturePath;
        // light is copied rather than recomputed, so the copy keeps the source's flag without
        // going through setPicturePath.
        theme.light = this.light;
        theme.thumbRes = this.thumbRes;
        theme.themeColor = this.themeColor;
        theme.thumbSize = this.thumbSize;
        theme.borderColor = this.borderColor;
        // Bitmap references are shared, not duplicated; without includeBitmap the copy starts with
        // null bitmaps, and its prepare call loads them again.
        if (includeBitmap) {
            theme.bitmap = this.bitmap;
            theme.blurBitmap = this.blurBitmap;
        }
        return theme;
    }

    @Override
    public boolean hasLightOverlay() {
        return isLightTheme();
    }

    public Drawable getBlurDrawableWithBorder() {
        Resources res = AppContext.getInstance().getContext().getResources();
        TintedDrawable tintedDrawable = new TintedDrawable(new BitmapDrawable(res, blurBitmap));
        if (!isLightTheme()) {
            tintedDrawable.setMaskColor(borderColor);
        }
        return tintedDrawable;
    }

    @Override
    public boolean prepare(Context context) {
        // Each bitmap loads only once, so a bitmap stored earlier through setBitmap is kept.
        if (bitmap == null) {
            bitmap = ThemeBitmapLoader.load(context, this, this.thumbSize);
        }
        if (blurBitmap == null) {
            blurBitmap = ThemeBitmapLoader.load(context, this, 80);
        }
        // Success depends on the main bitmap alone; a failed blur load leaves blurBitmap null, so
        // needsBlur stays true.
        return bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getType() {
        if (picturePath != null) {
            if (picturePath.startsWith("skin")) {
                return 0;
            }
            if (picturePath.startsWith("http")) {
                return 2;
            }
        }
        return 1;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    /**
     * All plain picture themes share code 2, so equals and hashCode tell them apart only by
     * picture path.
     */
    public int getThemeCode() {
        return 2;
    }

    @Override
    public Drawable getBitmapDrawable() {
        Resources res = AppContext.getInstance().getContext().getResources();
        TintedDrawable tintedDrawable = new TintedDrawable(new BitmapDrawable(res, bitmap));
        if (!isLightTheme()) {
            tintedDrawable.setMaskColor(borderColor);
        }
        return tintedDrawable;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    @Override
    public int getBackgroundColor() {
        return isLightTheme() ? 0x1A000000 : 0x26FFFFFF;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public int getOverlayColor() {
        // 0 is fully transparent, so light themes get no overlay; dark ones use 0x33000000, the
        // same value as the default borderColor.
        return hasLightOverlay() ? 0 : 0x33000000;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
        // Only this exact path marks the theme as light; any other path, or null, makes it dark.
        this.light = "skin/res/bg_white.png".equals(picturePath);
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public Drawable getTitleBackground() {
        // The ShadowDrawable returned for light themes is the type ViewThemeApplier looks for when
        // it toggles the shadow.
        return hasLightOverlay() ? new ShadowDrawable(1.5f, 0x26000000) : new ColorDrawable(getOverlayColor());
    }

    @Override
    public boolean hasTitleShadow() {
        return false;
    }

    @Override
    public String toString() {
        return "PictureColorTheme{" +
                "mThemeColor=" + themeColor +
                ", mThumbPath='" + thumbPath + '\'' +
                ", mThumbRes=" + thumbRes +
                ", mPicturePath='" + picturePath + '\'' +
                ", mBitmap=" + bitmap +
                ", mBlurBitmap=" + blurBitmap +
                '}';
    }

    public void setThumbRes(int thumbRes) {
        this.thumbRes = thumbRes;
    }

    @Override
    public Drawable getDialogBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(), isLightTheme() ? R.drawable.popup_bg : R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getPopupBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(), isLightTheme() ? R.drawable.popup_bg : R.drawable.popup_bg_night);
    }

    @Override
    public int hashCode() {
        // Mixes the same two values that equals compares; for example, code 2 with a null path
        // hashes to 31 * 2 + 0 = 62.
        int code = getThemeCode();
        code = 31 * code + (picturePath != null ? picturePath.hashCode() : 0);
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps a DarkTheme and a PictureTheme
        // unequal even when their fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PictureTheme theme = (PictureTheme) o;
        if (getThemeCode() != theme.getThemeCode()) {
            return false;
        }
        return picturePath != null ? picturePath.equals(theme.picturePath) : theme.picturePath == null;
    }
}
