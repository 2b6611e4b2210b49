/*
 * Builds notification and dialog configurations colored from the current skin. In both, titles use
 * the skin text color, and the accent and both buttons use the theme color. Both button
 * backgrounds come from ColorUtil.createSelector with 0 and the skin background color. The
 * notification config also colors its message with the text color, while the dialog config colors
 * its subtitle with the secondary text color. Each call reads the skin at that moment, so a config
 * built before a skin change keeps the old colors.
 */
package app.util;

import android.content.Context;

import util.ColorUtil;

import skin.SkinConfig;
import skin.SkinManager;

import dialog.NotificationHelper.NotificationConfig;
import dialog.DialogManager.DialogConfig;

public class ConfigFactory {

    public static NotificationConfig createPlayerConfig(Context context) {
        NotificationConfig config = NotificationConfig.create(context, null);
        SkinConfig skinConfig = SkinManager.getInstance().getCurrentSkin();
        config.background = skinConfig.getDialogBackground();
        config.customized = true;
        config.titleColor = skinConfig.getTextColor();
        config.messageColor = skinConfig.getTextColor();
        int themeColor = skinConfig.getThemeColor();
        config.accentColor = themeColor;
        config.positiveColor = themeColor;
        config.negativeColor = themeColor;
        config.positiveBackground = ColorUtil.createSelector(0, skinConfig.getBackgroundColor());
        config.negativeBackground = ColorUtil.createSelector(0, skinConfig.getBackgroundColor());
        return config;
    }

    public static DialogConfig createDialogConfig(Context context) {
        DialogConfig config = DialogConfig.create(context);
        SkinConfig skinConfig = SkinManager.getInstance().getCurrentSkin();
        config.background = skinConfig.getDialogBackground();
        config.customized = true;
        int themeColor = skinConfig.getThemeColor();
        config.accentColor = themeColor;
        config.positiveColor = themeColor;
        config.negativeColor = themeColor;
        config.titleColor = skinConfig.getTextColor();
        config.subtitleColor = skinConfig.getSecondaryTextColor();
        config.positiveBackground = ColorUtil.createSelector(0, skinConfig.getBackgroundColor());
        config.negativeBackground = ColorUtil.createSelector(0, skinConfig.getBackgroundColor());
        return config;
    }
}
