/*
 * Provider for the 4x2 widget that passes the given ids to a Widget4x2Renderer through the shared
 * base update routine.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import widget.Widget4x2Renderer;

public class Widget4x2 extends BaseAppWidget {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context, new Widget4x2Renderer(appWidgetIds));
    }
}
