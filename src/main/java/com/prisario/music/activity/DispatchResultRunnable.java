/*
 * Delivers the resolved songs to handleMenuAction on the UI thread, using the clicked button's id
 * as the action.
 */
package com.prisario.music.activity;

import java.util.List;

class DispatchResultRunnable implements Runnable {
    final ResolveMusicsTask task;
    final List musics;

    DispatchResultRunnable(ResolveMusicsTask resolveMusicsTask, List list) {
        this.task = resolveMusicsTask;
        this.musics = list;
    }

    @Override
    public void run() {
        // The task can finish after the screen has closed, so a destroyed activity is skipped.
        if (!this.task.activity.isDestroyed()) {
            ResolveMusicsTask resolveMusicsTask = this.task;
            resolveMusicsTask.activity.handleMenuAction(resolveMusicsTask.anchorView.getId(), this.musics);
        }
    }
}
