/*
 * Base for the home-screen widget providers. It holds a process-wide record of which widget
 * classes have been drawn, a helper that broadcasts an update to this app, and the update routine
 * that subclasses call from onUpdate. updateWidget initialises the WidgetHost, draws the current
 * track and settings only while its class is unmarked, and then always loads artwork with a
 * WidgetUpdateCallback. onReceive attaches this provider's widget ids to update broadcasts so that
 * AppWidgetProvider dispatches onUpdate for all of them.
 */
package com.prisario.music.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prisario.music.entity.Music;

import java.util.HashMap;
import java.util.Map;

import widget.WidgetHost;
import widget.WidgetUpdateCallback;

import artwork.ArtworkUtils;
import model.PlayerSettings;

import music.controller.AudioController;

import common.AppContext;
import common.AppLog;

public abstract class BaseAppWidget extends AppWidgetProvider {
    /**
     * Keyed by the WidgetHost's fully qualified class name. A class is marked once markUpdated
     * runs for it, and it stays marked for the life of the process.
     */
    private static final Map<String, Boolean> updatedWidgets = new HashMap<>();

    public static void sendUpdateBroadcast(Context context) {
        try {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Limits delivery to this app's own receivers. The intent carries no widget ids, and
            // onReceive fills them in.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.error("BaseAppWidget", e);
        }
    }

    public static void markUpdated(WidgetHost widgetBase) {
        String className = widgetBase.getClass().getName();
        Boolean updated = Boolean.TRUE;
        // Only the first mark for a class logs and stores the flag, and later calls do nothing.
        if (!updated.equals(updatedWidgets.get(className))) {
            if (AppLog.enabled) {
                Log.e("BaseAppWidget", widgetBase.getClass().getSimpleName() + " onUpdate hasUpdated:true");
            }
            updatedWidgets.put(widgetBase.getClass().getName(), updated);
        }
    }

    protected void updateWidget(Context context, WidgetHost widgetBase) {
        Music currentMusic = AudioController.getInstance().getCurrentMusic();
        Application application = AppContext.getInstance().getApplication();
        // The application context is used whenever one is available, and the passed context is the
        // fallback.
        if (application != null) {
            context = application;
        }
        widgetBase.init(context);
        String className = widgetBase.getClass().getName();
        boolean hasUpdated = Boolean.TRUE.equals(updatedWidgets.get(className));
        // Once a class is marked, the immediate draw is skipped and only the artwork callback
        // below follows.
        if (!hasUpdated) {
            widgetBase.updateWidget(currentMusic, PlayerSettings.getSettings());
        }
        if (AppLog.enabled) {
            Log.e("BaseAppWidget", widgetBase.getClass().getSimpleName() + " onUpdate hasUpdated:" + hasUpdated);
        }
        ArtworkUtils.load(context, currentMusic, new WidgetUpdateCallback(widgetBase, currentMusic));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        // A change of options, such as a resize, is handled as an update of that one widget id.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppLog.enabled) {
            Log.e("BaseAppWidget", " onReceive:" + action);
        }
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            ComponentName componentName = new ComponentName(context, getClass());
            // Without this extra, the broadcast from sendUpdateBroadcast would reach the base
            // onReceive with no ids. This supplies every id bound to this provider class.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(componentName));
        }
        super.onReceive(context, intent);
    }
}
