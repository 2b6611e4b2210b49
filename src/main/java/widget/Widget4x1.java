/*
 * 4x1 home-screen widget that builds a whole new RemoteViews on each updateWidget: click intents
 * for the controls, then the track line and cover, then theme colors, and finally pushes it to all
 * its widget ids at once. The theme comes from ListUtils for widget type 1, the same type its skin
 * button sends. init must have run first, because every bind step reads the inherited context.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;

import media.plus.music.musicplayer.R;

import common.AppLog;

import model.PlayerSettings;

public class Widget4x1 extends BaseAppWidget2 {

    public Widget4x1(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * Each control broadcasts its action string to the click receiver; the skin button carries
     * type 1, and tapping the background opens the app.
     */
    private void bindButtons(RemoteViews views) {
        views.setOnClickPendingIntent(R.id.btnPlay, createActionIntent(context, "music_action_play_pause"));
        views.setOnClickPendingIntent(R.id.btnPrevious, createActionIntent(context, "music_action_previous"));
        views.setOnClickPendingIntent(R.id.btnNext, createActionIntent(context, "music_action_next"));
        views.setOnClickPendingIntent(R.id.btnMode, createActionIntent(context, "opraton_action_change_mode"));
        views.setOnClickPendingIntent(R.id.btnFavourite, createActionIntent(context, "opraton_action_change_favourite"));
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, 1));
        views.setOnClickPendingIntent(R.id.widget_layout, createAppIntent(context));
    }

    /**
     * Title and artist are joined with " - " into one line.
     */
    private void bindTrackInfo(RemoteViews views, Music music, PlayerSettings settings, ListUtils.ListTheme theme) {
        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle() + " - " + music.getArtist());

        Bitmap cover = settings.getCoverBitmap();
        // A real cover is drawn at theme.coverAlpha of full opacity, so 0.5 gives (int)(127.5) =
        // 127; the placeholder stays at 255.
        int alpha = 255;
        if (cover != null && !cover.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, cover);
            alpha = (int) (theme.coverAlpha * 255);
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, theme.coverRes);
        }
        views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alpha);

        views.setImageViewResource(R.id.btnMode, ListUtils.getModeIcon());
        views.setImageViewResource(R.id.btnPlay, ListUtils.getPlayIcon());
    }

    private void bindTheme(RemoteViews views, Music music, ListUtils.ListTheme theme) {
        views.setInt(R.id.widget_layout, "setBackgroundColor", theme.backgroundColor);
        views.setTextColor(R.id.widget_tv_small_music_title, theme.titleColor);

        views.setInt(R.id.btnPlay, "setColorFilter", theme.filterColor);
        views.setInt(R.id.btnPrevious, "setColorFilter", theme.filterColor);
        views.setInt(R.id.btnNext, "setColorFilter", theme.filterColor);
        views.setInt(R.id.btnMode, "setColorFilter", theme.filterColor);

        views.setInt(R.id.btnSkin, "setColorFilter", theme.filterColor);
        // A favourite gets the selected icon and a fixed tint; otherwise the theme filter color is
        // used.
        int favourColor;
        if (!music.isFavorite()) {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            favourColor = theme.filterColor;
        } else {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
            favourColor = -42406;
        }
        views.setInt(R.id.btnFavourite, "setColorFilter", favourColor);
    }

    @Override
    public void updateWidget(Music music, PlayerSettings settings) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
        // Theme for widget type 1 at the index stored for that type.
        ListUtils.ListTheme theme = ListUtils.getTheme(1, ListUtils.getThemeIndex(1));

        bindButtons(views);
        bindTrackInfo(views, music, settings, theme);
        bindTheme(views, music, theme);

        // A failed update is logged only in debug builds and otherwise dropped.
        try {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            widgetManager.updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            if (AppLog.debug) {
                Log.e("BaseAppWidget", e.getMessage());
            }
        }
    }

    @Override
    protected int computeSize(int screenLevel) {
        // Integer division, so a screen level of 10 gives 2 and anything below 4 gives 0.
        return screenLevel / 4;
    }
}
