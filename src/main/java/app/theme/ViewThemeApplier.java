/*
 * Applies the current theme to a view according to a lowercase tag string, with one branch per tag
 * and, inside it, checks on the view's concrete type. Colors come from SkinConfig getters, and
 * several branches also pick fixed values by isLightTheme. Branches that need a particular widget
 * type check for it first, except "toolbar", which casts directly. apply returns true for every
 * tag, including tags that match no branch.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.util.ToolbarUtils;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;

import media.plus.music.musicplayer.R;

import skin.OnTextColorListener;
import skin.SkinConfig;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.ViewUtil;

import androidx.core.graphics.drawable.DrawableCompat;

public class ViewThemeApplier implements OnTextColorListener {

    @Override
    public boolean apply(SkinConfig theme, Object tag, View view) {
        if ("activityBackgroundColor".equals(tag)) {
            // The page background is the theme's bitmap drawable, so a PictureTheme shows its
            // picture and a DarkTheme shows its solid color.
            ViewUtil.setBackground(view, theme.getBitmapDrawable());
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getTextColor()));
                // Non-clickable icons keep their current background; only clickable ones get a
                // ripple built from 0 and the theme background color.
                if (!view.isClickable()) {
                    return true;
                }
                ViewUtil.setBackground(view, ColorUtil.createRippleDrawable(0, theme.getBackgroundColor()));
            }
        } else if ("itemBackground".equals(tag)) {
            // Any view type gets the selector, so this tag also works on layouts.
            ViewUtil.setBackground(view, ColorUtil.createSelector(0,
                    theme.getBackgroundColor()));
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ColorStateList stateList = ColorStateList.valueOf(theme.getSecondaryTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), stateList);
            }
        } else if ("recyclerDividerColor".equals(tag)) {
            // For PictureTheme the divider color is 0x0D000000 on light themes and 0x1AFFFFFF on
            // dark ones.
            view.setBackgroundColor(theme.getDividerColor());
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // Unlike itemTextColor, title icons use setColorFilter instead of a tint list.
                imageView.setColorFilter(theme.getTextColor());
                if (!view.isClickable()) {
                    return true;
                }
                ViewUtil.setBackground(view, ColorUtil.createRippleDrawable(0, theme.getBackgroundColor()));
            } else {
                // Any view that is neither text nor image takes the text color as its background.
                view.setBackgroundColor(theme.getTextColor());
            }
        } else if ("titleBackgroundColor".equals(tag)) {
            Drawable background = theme.getTitleBackground();
            // Only the ShadowDrawable returned by light PictureThemes is adjusted: its shadow is
            // turned off on the status_bar_space view and kept on every other view.
            if (background instanceof ShadowDrawable) {
                ((ShadowDrawable) background).setShadowEnabled(view.getId() != R.id.status_bar_space);
            }
            ViewUtil.setBackground(view, background);
        } else if ("themeColor".equals(tag)) {
            // Type checks run in order and the first match wins, so these specific widgets get
            // their own color setters before the generic ImageView and TextView branches.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(theme.getThemeColor());
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(theme.getThemeColor());
            } else if (view instanceof ImageView) {
                ColorStateList stateList = ColorStateList.valueOf(theme.getThemeColor());
                ImageViewCompat.setImageTintList(((ImageView) view), stateList);
                if (view instanceof RecyclerLocationView) {
                    // A RecyclerLocationView also gets a ripple whose two colors are equal, the
                    // same values as PictureTheme's divider color for light and dark.
                    int color = theme.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF;
                    int selected = theme.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF;
                    ViewUtil.setBackground(view, ColorUtil.createRippleDrawable(color, selected));
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
            }
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The unselected color is a fixed value chosen by lightness; it goes with the
                // theme and secondary text colors into a three-color state list.
                int unselected = theme.isLightTheme() ? 0xFFCCCCCC : 0xFFDEDEDE;
                ColorStateList stateList = ColorFilterUtil.createColorStateList(unselected,
                        theme.getThemeColor(), theme.getSecondaryTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), stateList);
            }
        } else if ("lyricView".equals(tag)) {
            if (view instanceof LyricView) {
                ((LyricView) view).setCurrentTextColor(theme.getThemeColor());
            }
        } else if ("tabLayout".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                // Here the selected tab takes the theme color and unselected tabs the text color,
                // unlike TAG_TAB_LAYOUT in TagViewThemer.
                tabLayout.setTabTextColors(theme.getTextColor(), theme.getThemeColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getThemeColor());
            }
        } else if ("seekBar".equals(tag)) {
            // The track color is shared by both branches: 0x1A000000 on light themes and
            // 0x80FFFFFF on dark ones.
            int background = theme.isLightTheme() ? 0x1A000000 : 0x80FFFFFF;
            // The custom SeekBar is tested before ProgressBar so that it also gets a thumb color,
            // which is white on dark themes instead of the theme color.
            if (view instanceof SeekBar) {
                int thumb = theme.isLightTheme() ? theme.getThemeColor() : Color.WHITE;
                SeekBar mSeekBar = (SeekBar) view;
                mSeekBar.setThumbColor(thumb);
                mSeekBar.setProgressDrawable(ColorUtil.createProgressDrawable(background, theme.getThemeColor(), 4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(background, theme.getThemeColor(), 4));
            }
        } else if ("recyclerIndexBar".equals(tag)) {
            if (view instanceof RecyclerIndexBar) {
                RecyclerIndexBar indexBar = (RecyclerIndexBar) view;
                indexBar.setColors(theme.getThemeColor(), theme.getSecondaryTextColor());
            }
        } else if ("loadingProgressBar".equals(tag)) {
            // Tinting needs an indeterminate drawable, so a ProgressBar without one is skipped;
            // the tint is black on light themes and white on dark ones.
            if ((view instanceof ProgressBar) && ((ProgressBar) view).getIndeterminateDrawable() != null) {
                Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
                DrawableCompat.setTintList(drawable,
                        ColorStateList.valueOf(theme.isLightTheme() ? Color.BLACK : Color.WHITE));
            }
        } else if ("toolbar".equals(tag)) {
            // The view must be a Toolbar here, because no type check guards the cast.
            ToolbarUtils.applyTheme((Toolbar) view, theme);
        } else if ("settingAppWall".equals(tag)) {
            // Each flipper child is searched for the setting_appwall_ad image, which is tinted
            // with the text color; children without that image are skipped.
            if (view instanceof AppWallAnimLayout) {
                ViewFlipper flipper = (ViewFlipper) view;
                for (int i = 0; i < flipper.getChildCount(); i++) {
                    ImageView image = flipper.getChildAt(i).findViewById(R.id.setting_appwall_ad);
                    if (image != null) {
                        ImageViewCompat.setImageTintList(image,
                                ColorStateList.valueOf(theme.getTextColor()));
                    }
                }
            }
        }
        // Unmatched tags also end here, unlike TagViewThemer, which returns false for them.
        return true;
    }
}
