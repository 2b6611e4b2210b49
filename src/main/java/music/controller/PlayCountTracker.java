/*
 * Counts one play per track once playback passes three quarters of its length. The count is stored
 * on a background task, and the current music is then re-announced from the main thread.
 * setPlayingMusic arms the tracker for a track, and onProgress disarms it after counting.
 */
package music.controller;

import com.prisario.music.entity.Music;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import app.datamodel.MusicHolder;

import common.MainThreadExecutor;

public class PlayCountTracker {

    private Music playingMusic;

    public void onProgress(final int progress, int duration) {
        if (playingMusic == null) {
            return;
        }
        // 播放超过时长的四分之三才计入播放次数
        if (progress >= playingMusic.getDuration() * 3 / 4) {
            playingMusic.setPlayCount(playingMusic.getPlayCount() + 1);
            final Music finished = playingMusic;
            playingMusic = null;
            // Only positive ids are written to the database; the in-memory count is raised either
            // way.
            if (finished.getId() > 0) {
                BackgroundTasks.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistDatabase.getInstance().increasePlayCount(finished.getId());
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().notifyMusicChanged(AudioController.getInstance().getCurrentMusic());
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * music must be non-null. A missing duration is filled from fileDuration and announced through
     * a MusicHolder event before the tracker is armed.
     */
    public void setPlayingMusic(final Music music, int fileDuration) {
        if (music.getDuration() <= 0 && fileDuration != 0) {
            music.setDuration(fileDuration);
            AudioController.getInstance().dispatchEvent(new MusicHolder(music));
        }
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                PlaylistDatabase.getInstance().updatePlayTime(music.getId(), System.currentTimeMillis(), music.getDuration());
            }
        });
        playingMusic = music;
    }

}
