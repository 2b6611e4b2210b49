/*
 * Renders the 4x2 player widget and is the base of the large 4x2 one. updateWidget builds fresh
 * RemoteViews from getLayoutId and looks up the theme stored for getThemeSlot. It then has
 * bindViews fill them and pushes the result to every id in appWidgetIds. Subclasses change the
 * layout, slot or bindViews; Widget4x2LargeRenderer calls super.bindViews first, then wires its
 * list onto the same views.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;

import common.AppLog;

import model.PlayerSettings;

import media.plus.music.musicplayer.R;

/**
 * The 4x2 player widget: cover, title and artist over previous, play, next, mode, favourite and
 * skin buttons; a tap elsewhere opens the app. The RemoteViews are rebuilt on each update.
 */
public class Widget4x2Renderer extends BaseAppWidget2 {

    public Widget4x2Renderer(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * updateWidget inflates this layout, so a subclass returning its own layout must keep every
     * view id that bindViews sets.
     */
    protected int getLayoutId() {
        return R.layout.widget_4x2;
    }

    /**
     * The theme slot of this widget size, see ListUtils.
     */
    protected int getThemeSlot() {
        return 2;
    }

    /**
     * Fills the views; subclasses add their own parts.
     */
    protected void bindViews(RemoteViews views, Music music, PlayerSettings settings, ListUtils.ListTheme theme) {
        // Each button gets its own PendingIntent. The skin button's intent carries this size's
        // theme slot, so a tap changes only this widget size's theme.
        views.setOnClickPendingIntent(R.id.btnPlay, createActionIntent(context, "music_action_play_pause"));
        views.setOnClickPendingIntent(R.id.btnPrevious, createActionIntent(context, "music_action_previous"));
        views.setOnClickPendingIntent(R.id.btnNext, createActionIntent(context, "music_action_next"));
        views.setOnClickPendingIntent(R.id.btnMode, createActionIntent(context, "opraton_action_change_mode"));
        views.setOnClickPendingIntent(R.id.btnFavourite, createActionIntent(context, "opraton_action_change_favourite"));
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, getThemeSlot()));
        views.setOnClickPendingIntent(R.id.widget_layout, createAppIntent(context));

        views.setTextViewText(R.id.widget_tv_music_title, music.getTitle());
        views.setTextViewText(R.id.widget_tv_music_artist, music.getArtist());
        // A recycled bitmap can no longer be drawn, so it falls back to the theme's cover just
        // like a missing one.
        Bitmap cover = settings.getCoverBitmap();
        if (cover != null && !cover.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, cover);
            // Scales the theme's coverAlpha to the 0..255 range, with the fraction cut off: 0.9
            // gives 229, 0.6 gives 153 and 1 gives 255.
            views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", (int) (theme.coverAlpha * 255));
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, theme.coverRes);
            // The fallback cover is always fully opaque, whatever the theme's coverAlpha.
            views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", 255);
        }
        views.setImageViewResource(R.id.btnMode, ListUtils.getModeIcon());
        views.setImageViewResource(R.id.btnPlay, ListUtils.getPlayIcon());
        views.setImageViewResource(R.id.btnFavourite, music.isFavorite() ? R.drawable.widget_favourite_selected : R.drawable.widget_favourite);

        // Colours come last; setColorFilter tints each button icon chosen above with the theme's
        // filterColor.
        views.setInt(R.id.widget_layout, "setBackgroundColor", theme.backgroundColor);
        views.setTextColor(R.id.widget_tv_music_title, theme.titleColor);
        views.setTextColor(R.id.widget_tv_music_artist, theme.titleColor);
        views.setInt(R.id.btnPlay, "setColorFilter", theme.filterColor);
        views.setInt(R.id.btnPrevious, "setColorFilter", theme.filterColor);
        views.setInt(R.id.btnNext, "setColorFilter", theme.filterColor);
        views.setInt(R.id.btnMode, "setColorFilter", theme.filterColor);
        views.setInt(R.id.btnSkin, "setColorFilter", theme.filterColor);
        // A favourite keeps its red tint whatever the theme.
        views.setInt(R.id.btnFavourite, "setColorFilter", music.isFavorite() ? 0xFFFF5A5A : theme.filterColor);
    }

    @Override
    public void updateWidget(Music music, PlayerSettings settings) {
        // A new RemoteViews on each update, so nothing from an earlier theme or song carries over.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        int slot = getThemeSlot();
        bindViews(views, music, settings, ListUtils.getTheme(slot, ListUtils.getThemeIndex(slot)));
        try {
            // Errors from the widget host are logged and are not thrown to the caller.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            AppLog.error("BaseAppWidget", e);
        }
    }

    @Override
    protected int computeSize(int screenLevel) {
        // Integer division, so a screenLevel of 5 gives 2.
        return screenLevel / 2;
    }
}
