package clip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;

import common.AppLog;

/**
 * Plays part of a song to preview a clip: playback starts at the clip start (when outside the
 * clip) and pauses at the clip end. While playing, the position is reported about every 30
 * milliseconds.
 */
public class ClipPlayer implements MediaPlayer.OnCompletionListener {

    /**
     * Told the playing position and when playback starts or pauses.
     */
    public interface PlayerListener {
        void setPlayProgress(int msec);

        void onPlayToggled(boolean playing);
    }

    private static final int PROGRESS_INTERVAL = 30;
    private static final int SEEK_STEP = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private int clipStart;
    private int clipEnd = Integer.MAX_VALUE;
    private PlayerListener listener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            if (position >= clipEnd) {
                pause();
                seekTo(clipEnd);
                return;
            }
            if (listener != null) {
                listener.setPlayProgress(position);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public ClipPlayer(Music music) {
        player = new MediaPlayer();
        try {
            player.setDataSource(music.getPath());
            player.prepare();
            player.setOnCompletionListener(this);
            prepared = true;
        } catch (Exception e) {
            AppLog.error("ClipPlayer", e);
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setClipStart(int clipStart) {
        this.clipStart = clipStart;
    }

    public void setClipEnd(int clipEnd) {
        this.clipEnd = clipEnd;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * The playing position in milliseconds, or -1 when nothing can play.
     */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(Math.max(0, Math.min(msec, player.getDuration())));
            if (listener != null) {
                listener.setPlayProgress(player.getCurrentPosition());
            }
        }
    }

    /**
     * Pauses when playing; otherwise starts, from the clip start when the position is outside the
     * clip.
     */
    public void togglePlay() {
        if (!prepared) {
            return;
        }
        if (player.isPlaying()) {
            pause();
            return;
        }
        int position = player.getCurrentPosition();
        if (position < clipStart || position >= clipEnd) {
            player.seekTo(clipStart);
        }
        player.start();
        handler.post(progressTask);
        if (listener != null) {
            listener.onPlayToggled(true);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPlayToggled(false);
            }
        }
    }

    /**
     * Jumps back a step, not before the clip start.
     */
    public void rewind() {
        if (prepared) {
            player.seekTo(Math.max(clipStart, player.getCurrentPosition() - SEEK_STEP));
        }
    }

    /**
     * Jumps ahead a step, not past the clip end.
     */
    public void fastForward() {
        if (prepared) {
            player.seekTo(Math.min(Math.min(clipEnd, player.getDuration()), player.getCurrentPosition() + SEEK_STEP));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlayToggled(false);
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        player.release();
        prepared = false;
    }
}
