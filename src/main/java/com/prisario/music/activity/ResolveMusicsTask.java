/*
 * Runs on a background executor and turns the selected music sets into a song list through
 * MusicUtils.collectMusics, with expand taken from runMusicTask's onlyLocalSet flag. An empty
 * result only shows a toast. Otherwise the list is posted to the UI thread through
 * DispatchResultRunnable.
 */
package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;

import music.controller.MusicUtils;

import java.util.List;

import media.plus.music.musicplayer.R;

import util.ToastUtil;

class ResolveMusicsTask implements Runnable {
    final ActivityMusicSetEdit activity;
    final List musics;
    /**
     * False for play and enqueue, true for add, delete and share.
     */
    final boolean expand;
    /**
     * Its id decides which menu action handleMenuAction runs.
     */
    final View anchorView;

    ResolveMusicsTask(ActivityMusicSetEdit activityMusicSetEdit, List list, boolean expand, View view) {
        this.activity = activityMusicSetEdit;
        this.musics = list;
        this.expand = expand;
        this.anchorView = view;
    }

    @Override
    public void run() {
        List<Music> result = MusicUtils.collectMusics(this.musics, this.expand);
        if (result.isEmpty()) {
            ToastUtil.show(this.activity, R.string.select_musics_empty);
        } else {
            this.activity.runOnUiThread(new DispatchResultRunnable(this, result));
        }
    }
}
