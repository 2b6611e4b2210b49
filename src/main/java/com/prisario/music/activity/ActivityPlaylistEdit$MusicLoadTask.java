/*
 * Runs off the UI thread and gathers the songs of the chosen sets through
 * MusicUtils.collectMusics, passing the add flag along. When no songs result it shows a toast and
 * stops. Otherwise it posts LoadedMusicsRunnable to the UI thread, which calls the activity's
 * handleMenuAction with the view id and the songs.
 */
package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;

import music.controller.MusicUtils;

import java.util.List;

import media.plus.music.musicplayer.R;

import util.ToastUtil;

class ActivityPlaylistEdit$MusicLoadTask implements Runnable {
    final ActivityPlaylistEdit activity;
    final List musics;
    final boolean add;
    final View view;

    ActivityPlaylistEdit$MusicLoadTask(ActivityPlaylistEdit activity, List musics, boolean add, View view) {
        this.activity = activity;
        this.musics = musics;
        this.add = add;
        this.view = view;
    }

    @Override
    public void run() {
        List<Music> musics = MusicUtils.collectMusics(this.musics, add);
        if (musics.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
        } else {
            // The task itself travels with the runnable, so the activity and clicked view held
            // here are reachable when it runs.
            activity.runOnUiThread(new ActivityPlaylistEdit$MusicLoadTask$LoadedMusicsRunnable(this, musics));
        }
    }
}
