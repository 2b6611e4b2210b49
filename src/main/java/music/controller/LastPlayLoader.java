/*
 * Background half of the last-play restore: it loads the tracks of the set created in loadLastPlay
 * off the main thread, then posts a LastPlayRestorer with that list to the main thread.
 */
package music.controller;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import common.MainThreadExecutor;

class LastPlayLoader implements Runnable {
    final MusicSet set;
    final int[] lastPlayData;
    final AudioController controller;

    LastPlayLoader(AudioController audioController, MusicSet musicSet, int[] data) {
        this.controller = audioController;
        this.set = musicSet;
        this.lastPlayData = data;
    }

    @Override
    public void run() {
        List resolveMusicList = this.controller.resolveMusicList(this.set);
        MainThreadExecutor.getInstance().post(new LastPlayRestorer(this, resolveMusicList));
    }
}
