package music.controller;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import debug.DebugLog;

/**
 * Keeps the saved play queue (set -9, read back at the next start) in step with the player's
 * queue.
 */
class PlayStateStore {
    /** Changes within this time, such as the steps of a drag, are saved once. */
    private static final long SAVE_DELAY = 1000;

    /**
     * Drops the saved queue; the current one is written in its place shortly after, on a worker
     * thread.
     */
    void release() {
        DebugLog.postDelayed("PlayStateStore", new Runnable() {
            @Override
            public void run() {
                final List<Music> musics = new ArrayList<>(AudioController.getInstance().getMusicListCopy(true));
                BackgroundTasks.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistDatabase.getInstance().saveQueue(musics);
                    }
                });
            }
        }, SAVE_DELAY);
    }
}
