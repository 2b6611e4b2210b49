/*
 * Shared base for home-screen widgets: holds the widget ids, the context set by init, and a size
 * that the subclass's computeSize derives once from the screen level. Its helpers build the
 * intents a widget binds to its views: broadcasts to the click receiver for actions, skin changes
 * and updates, an activity intent to the launcher, and a service intent carrying the ids. init
 * must run before a subclass reads the context field.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.AppUtils;

import com.prisario.music.model.player.widget.WidgetClickEventReceiver;
import com.prisario.music.service.WidgetMusicService;

import util.ScreenUtil;
import utils.CacheStore;

public abstract class BaseAppWidget2 implements WidgetHost {

    protected final int[] appWidgetIds;
    protected Context context;
    protected int size;

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final int getSizeLevel() {
        return size;
    }

    public BaseAppWidget2(int[] appWidgetIds) {
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.size = computeSize(ScreenUtil.getScreenLevel(context));
    }

    protected abstract int computeSize(int screenLevel);


    protected PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code is the current time cut to an int, so calls made at different moments
        // get separate PendingIntents instead of sharing one.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, CacheStore.getPendingFlags());
    }

    protected PendingIntent createAppIntent(Context context) {
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), AppUtils.createLauncherIntent(context), CacheStore.getPendingFlags());
    }

    protected Intent createServiceIntent(Context context, int[] appWidgetIds) {
        Intent intent = new Intent(context, WidgetMusicService.class);
        // The data is the intent's own URI taken before the ids are added, so it holds the
        // component and not the id array.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        return intent;
    }

    protected PendingIntent createUpdateIntent(Context context) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        // No action is set on this intent; FLAG_UPDATE_CURRENT is passed through getPendingFlags.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, CacheStore.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    protected PendingIntent createSkinIntent(Context context, int type) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction("music_action_change_widget_skin");
        // The skin type rides as an extra, so the receiver can tell which widget asked.
        intent.putExtra("music_action_data", type);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, CacheStore.getPendingFlags());
    }

}
