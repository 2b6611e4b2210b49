/*
 * Hands the songs gathered by the load task back to the activity on the UI thread, passing them
 * with the clicked view's id to handleMenuAction.
 */
package com.prisario.music.activity;

import java.util.List;

class ActivityPlaylistEdit$MusicLoadTask$LoadedMusicsRunnable implements Runnable {
    final ActivityPlaylistEdit$MusicLoadTask task;
    final List musics;

    ActivityPlaylistEdit$MusicLoadTask$LoadedMusicsRunnable(ActivityPlaylistEdit$MusicLoadTask task, List musics) {
        this.task = task;
        this.musics = musics;
    }

    @Override
    public void run() {
        task.activity.handleMenuAction(task.view.getId(), musics);
    }
}
