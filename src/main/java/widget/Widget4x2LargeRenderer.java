package widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;

import model.PlayerSettings;

import media.plus.music.musicplayer.R;

/**
 * The large 4x2 widget: the 4x2 player with the play queue listed below it (rows come from
 * WidgetMusicService; a tap on the list opens the app).
 */
public class Widget4x2LargeRenderer extends Widget4x2Renderer {

    public Widget4x2LargeRenderer(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_4x2_large;
    }

    @Override
    protected int getThemeSlot() {
        return 3;
    }

    @Override
    protected void bindViews(RemoteViews views, Music music, PlayerSettings settings, ListUtils.ListTheme theme) {
        super.bindViews(views, music, settings, theme);
        views.setRemoteAdapter(R.id.widget_list, createServiceIntent(context, appWidgetIds));
        views.setPendingIntentTemplate(R.id.widget_list, createAppIntent(context));
        // The rows read the queue again, so the current song's mark follows.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
    }
}
