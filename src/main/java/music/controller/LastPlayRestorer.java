/*
 * Main-thread half of the restore: it fills the queue from the loaded songs, restores the saved
 * song and position, then opens the controller to play requests.
 */
package music.controller;

import android.util.Log;

import com.prisario.music.entity.Music;

import java.util.Arrays;
import java.util.List;

import common.AppLog;

class LastPlayRestorer implements Runnable {
    final LastPlayLoader loader;
    final List musics;

    LastPlayRestorer(LastPlayLoader lastPlayLoader, List list) {
        this.loader = lastPlayLoader;
        this.musics = list;
    }

    @Override
    public void run() {
        // Restores only into an empty queue, so songs queued in the meantime are kept; ready is
        // set either way.
        if (this.loader.controller.queue.getItemCount() == 0) {
            // Missing, malformed or -1 data queries the set again and starts at index 0 without
            // loading the player.
            if (this.loader.lastPlayData == null || this.loader.lastPlayData.length != 2 || this.loader.lastPlayData[0] == -1) {
                this.loader.controller.handleResult(this.loader.controller.queue.replaceItems(this.loader.controller.resolveMusicList(this.loader.set), 0));
            } else {
                if (AppLog.enabled) {
                    Log.e("AudioController", "lastPlayData:" + Arrays.toString(this.loader.lastPlayData));
                }
                Music music = new Music(this.loader.lastPlayData[0]);
                PlayerQueue.QueueResult replaceItemsAt = this.loader.controller.queue.replaceItemsAt(this.musics, music);
                if (replaceItemsAt.isDataChanged()) {
                    this.loader.controller.player.playMusic(this.loader.controller.getCurrentMusic(), 24);
                }
                // Seeks only when the saved position is positive and the saved id became the
                // current song.
                if (this.loader.lastPlayData[1] > 0 && music.equals(this.loader.controller.getCurrentMusic())) {
                    this.loader.controller.seekTo(this.loader.lastPlayData[1], false);
                }
                this.loader.controller.handleResult(replaceItemsAt);
            }
        }
        // Must come last, because play() before this point only sets playPending, which is
        // replayed here.
        this.loader.controller.ready = true;
        if (this.loader.controller.playPending) {
            this.loader.controller.playPending = false;
            this.loader.controller.play();
        }
    }
}
