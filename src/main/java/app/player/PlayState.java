/*
 * Lock-guarded track state shared by BassPlayer's caller thread, its executor and the main
 * handler. It holds the current track, a queued seek position (-1 for none) and a dirty flag that
 * is set on track change until the core reports the track loaded. BassPlayer.getSafePosition picks
 * the displayed position from these.
 */
package app.player;

import com.prisario.music.entity.Music;

public class PlayState {
    private final byte[] lock = new byte[0];

    private Music currentMusic;
    private int queuePosition = -1;
    private boolean queueDirty;

    public PlayState() {
    }

    public Music getCurrentMusic() {
        synchronized (lock) {
            return currentMusic;
        }
    }

    public int getQueuePosition() {
        synchronized (lock) {
            return queuePosition;
        }
    }

    public boolean isQueueDirty() {
        synchronized (lock) {
            return queueDirty;
        }
    }
    /**
     * Clears only the queued position; the track and dirty flag are kept.
     */
    public void reset() {
        if (queuePosition != -1) {
            synchronized (lock) {
                queuePosition = -1;
            }
        }
    }

    public void setTimestamp(long now) {
        synchronized (lock) {

        }
    }

    public void setCurrentMusic(Music music) {
        synchronized (lock) {
            currentMusic = music;
            queuePosition = -1;
            queueDirty = true;
            Math.max(1, music != null ? music.getDuration() : 0);
        }
    }

    public void setQueueDirty(boolean queueDirty) {
        synchronized (lock) {
            this.queueDirty = queueDirty;
        }
    }

    /**
     * Ignored without a track or when its id is -1, and clamped to the duration, so 30000 on a
     * 20000 ms track stores 20000.
     */
    public void setQueuePosition(int progress) {
        synchronized (lock) {
            if (currentMusic != null && currentMusic.getId() != -1) {
                this.queuePosition = Math.min(progress, currentMusic.getDuration());
            }
        }
    }
}
