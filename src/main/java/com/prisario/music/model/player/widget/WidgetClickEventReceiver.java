package com.prisario.music.model.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisario.music.widget.BaseAppWidget;

import music.controller.AudioController;
import playmode.PlayModeHelper;
import widget.ListUtils;

/**
 * Takes the taps on the home-screen widgets' buttons: play/pause, previous, next, play mode,
 * favourite, and the skin button, which moves that widget size (music_action_data) to its next
 * theme. A broadcast without action only redraws the widgets.
 */
public class WidgetClickEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AudioController controller = AudioController.getInstance();
        if ("music_action_play_pause".equals(action)) {
            controller.togglePlayPause();
        } else if ("music_action_previous".equals(action)) {
            controller.previous();
        } else if ("music_action_next".equals(action)) {
            controller.playNext();
        } else if ("opraton_action_change_mode".equals(action)) {
            controller.setPlayMode(PlayModeHelper.nextMode());
        } else if ("opraton_action_change_favourite".equals(action)) {
            if (controller.toggleFavorite(controller.getCurrentMusic())) {
                controller.updateWidget();
            }
        } else if ("music_action_change_widget_skin".equals(action)) {
            ListUtils.nextTheme(intent.getIntExtra("music_action_data", 1));
            BaseAppWidget.sendUpdateBroadcast(context);
        } else if (action == null) {
            BaseAppWidget.sendUpdateBroadcast(context);
        }
    }
}
