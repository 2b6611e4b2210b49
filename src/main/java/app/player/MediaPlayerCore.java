/*
 * Wraps one Android MediaPlayer at a time, moving through IDLE, PREPARING, PREPARED and
 * PENDING_SOURCE. prepare releases the old player and either loads the new track synchronously or,
 * when delayed, only records it so that the next play() loads it; a seek requested meanwhile waits
 * in pendingSeek and runs after loading. MediaPlayer events become PlayerCallback calls with
 * numeric error codes. Speed, pitch and volume are kept in fields and pushed to the player when it
 * is playing, prepared or next started. A process-wide audio session id is shared by every player
 * created.
 */
package app.player;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import app.audio.util.AudioEffectManager;
import app.util.MediaSourceUtils;

import com.prisario.music.entity.Music;

import java.io.IOException;

import app.replaygain.ReplayGainInfo;
import app.replaygain.ReplayGainReader;

import app.effect.PlayerVolume;

import common.AppContext;
import common.AppLog;
import common.FileUtil;
import app.common.FloatCompare;
import common.Predicate;

public class MediaPlayerCore implements PlayerCore, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * State codes; BassPlayer compares getState against 2, and PENDING_SOURCE means a track is
     * chosen but no player is built yet.
     */
    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int PENDING_SOURCE = 3;
    private final PlayerVolume effectState;
    private PlayerCallback listener;
    private MediaPlayer mediaPlayer;
    private Music music;
    private int state;
    /**
     * Guards mediaPlayer and state together, so getState and isPlaying see a published player
     * together with its state.
     */
    private final byte[] stateLock;

    private float speed;
    private float pitch;

    private boolean autoPlay;
    private int duration;
    /**
     * A seek target not yet completed; getPosition reports it while it is positive, and 0 means
     * none, so a pending seek to 0 looks the same as no seek.
     */
    private int pendingSeek;
    /**
     * Set when a new player is created or when speed or pitch change while not playing; play()
     * consumes it after start().
     */
    private boolean needsParamsUpdate;
    /**
     * Shared by every instance; -1 until the first player is created.
     */
    private static int audioSessionId;

    public MediaPlayerCore() {
        this.stateLock = new byte[0];
        this.state = 0;
        this.effectState = new PlayerVolume();
    }

    /**
     * Any state other than PREPARED, including PENDING_SOURCE, leads to a synchronous load of the
     * stored track.
     */
    private void prepareIfIdle() {
        if (state != 2) {
            state = IDLE;
            prepareMediaPlayer();
        }
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        Application app = AppContext.getInstance().getApplication();
        if (app != null) {
            player.setWakeMode(app, 1);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build());
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        player.setLooping(false);
        if (effectState.hasCustomVolume()) {
            player.setVolume(effectState.getLeftVolume(), effectState.getRightVolume());
        }
        // The first player's session id is adopted and passed to AudioEffectManager; later players
        // join that session, and if joining throws, the new player's own id replaces it.
        if (audioSessionId == -1) {
            audioSessionId = player.getAudioSessionId();
            AudioEffectManager.getInstance().setAudioSessionId(audioSessionId);
        } else {
            try {
                player.setAudioSessionId(audioSessionId);
            } catch (Exception e) {
                AppLog.error("TAG", e);
                audioSessionId = player.getAudioSessionId();
                AudioEffectManager.getInstance().setAudioSessionId(audioSessionId);
            }
            if (AppLog.DEBUG) {
                Log.e("MediaPlayerCore", "sAudioSessionId:" + audioSessionId);
            }
        }
        // A fresh player has default playback params, so the stored speed and pitch are reapplied
        // on the next play().
        needsParamsUpdate = true;
        return player;
    }

    private boolean isPrepared() {
        return state == PREPARED;
    }

    /**
     * Loads this.music synchronously. Error codes are 1 when the path is null or the file is
     * missing, 2 for IOException, 3 for IllegalStateException and 4 for anything else; any error
     * releases the partial player, resets to IDLE and reports onPlayEnded. On success the player
     * and PREPARED are published together under stateLock before onPrepared.
     */
    private void prepareMediaPlayer() {
        MediaPlayer mediaPlayer = null;
        Music music = this.music;
        if (AppLog.DEBUG) {
            Log.e("MediaPlayerCore", "prepareMediaPlayerData" + music.getPath());
        }
        int error = 0;
        try {
            if (music.getPath() == null || !FileUtil.exists(music.getPath())) {
                error = 1;
            } else {
                state = PREPARING;
                if (effectState.isReplayGainEnabled()) {
                    ReplayGainInfo info = ReplayGainReader.read(music.getPath());
                    if (AppLog.DEBUG) {
                        Log.e("MediaPlayerCore", "prepareMediaPlayerData replayGain:" + info);
                    }
                    effectState.setReplayGain(info);
                }
                mediaPlayer = createMediaPlayer();
                MediaSourceUtils.setSource(mediaPlayer, music);
                mediaPlayer.prepare();
                // Listeners are attached only after prepare() returns, so a failed load never
                // reaches onError or onCompletion.
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                duration = mediaPlayer.getDuration();
                if (AppLog.DEBUG) {
                    Log.e("TAG", "mDuration:" + duration);
                }
                synchronized (stateLock) {
                    this.mediaPlayer = mediaPlayer;
                    state = PREPARED;
                }
                listener.onPrepared(music, duration);
            }

        } catch (IllegalStateException e) {
            AppLog.error("MediaPlayerCore", e);
            error = 3;
        } catch (IOException e2) {
            AppLog.error("MediaPlayerCore", e2);
            error = 2;
        } catch (Exception e3) {
            AppLog.error("MediaPlayerCore", e3);
            error = 4;
        } finally {
            if (error != 0) {
                // A player that failed before being published is released here; a published one is
                // released by the reset() just after.
                if (mediaPlayer != this.mediaPlayer) {
                    releasePlayer(mediaPlayer);
                }
                reset();
                listener.onPlayEnded(music, error);
            }
        }
        // Runs after success or failure, but a failure's reset() has already zeroed pendingSeek,
        // so only a successful load applies the deferred seek.
        if (pendingSeek > 0) {
            seekTo(pendingSeek);
        }
    }

    /**
     * Listeners are detached first so a released player cannot call back; release is attempted
     * even if detaching throws.
     */
    private void releasePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
            } catch (Exception e) {
                AppLog.error("TAG", e);
            } finally {
                try {
                    mediaPlayer.release();
                } catch (Exception e2) {
                    AppLog.error("TAG", e2);
                }
            }
        }
    }

    /**
     * Needs API 23 and positive values, so a zero or negative value skips the update. Only values
     * that differ, as judged by FloatCompare, are written.
     */
    private void applyPlaybackParams(float speed, float pitch) {
        if (Build.VERSION.SDK_INT >= 23 && pitch > 0 && speed > 0) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                boolean needUpdate = false;
                if (!FloatCompare.isEqual(params.getPitch(), pitch)) {
                    params.setPitch(pitch);
                    needUpdate = true;
                }
                if (!FloatCompare.isEqual(params.getSpeed(), speed)) {
                    params.setSpeed(speed);
                    needUpdate = true;
                }
                if (needUpdate) {
                    mediaPlayer.setPlaybackParams(params);
                }
            } catch (Exception e) {
                AppLog.error("MediaPlayerCore", e);
            }
        }
    }

    @Override
    public boolean pause() {
        // True only when a playing track was actually paused.
        if (isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        synchronized (stateLock) {
            if (isPrepared()) {
                try {
                    return mediaPlayer.isPlaying();
                } catch (Exception e) {
                    AppLog.error(MediaPlayerCore.class.getSimpleName(), e);
                    return false;
                }
            }
            return false;
        }
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * reset() releases the current player first, so even a failed load leaves none behind. With
     * delay the core just records the track in PENDING_SOURCE, and the next play() loads it.
     */
    @Override
    public void prepare(Music music, boolean delay) {
        if (AppLog.DEBUG) {
            Log.e("MediaPlayerCore", "prepareMedia:" + music.getPath() + " prepareDelay:" + delay);
        }
        reset();
        this.music = music;
        if (delay) {
            state = PENDING_SOURCE;
            return;
        }
        prepareMediaPlayer();
    }

    /**
     * May load the track synchronously first. Returns true only when start() was called now, and
     * deferred speed and pitch are applied right after starting.
     */
    @Override
    public boolean play() {
        prepareIfIdle();
        if (isPrepared() && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (needsParamsUpdate) {
                needsParamsUpdate = false;
                applyPlaybackParams(speed, pitch);
            }
            return true;
        }
        return false;
    }

    /**
     * A negative argument keeps the stored value: setSpeedAndPitch(-1, 1.5) with pitch 1.0 stores
     * pitch 1.0 and speed 1.5. Changes reach the player now only while it is playing, otherwise on
     * the next play().
     */
    @Override
    public void setSpeedAndPitch(float pitch, float speed) {
        if (pitch < 0) {
            pitch = this.pitch;
        }
        if (speed < 0) {
            speed = this.speed;
        }
        if (!FloatCompare.isEqual(this.speed, speed) || !FloatCompare.isEqual(this.pitch, pitch)) {
            this.speed = speed;
            this.pitch = pitch;
            if (isPlaying()) {
                applyPlaybackParams(speed, pitch);
            } else {
                needsParamsUpdate = true;
            }
        }
    }

    /**
     * A pending seek target wins over the player's position; returns 0 when no player is prepared.
     */
    @Override
    public int getPosition() {
        if (pendingSeek > 0) {
            return pendingSeek;
        }
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * In PENDING_SOURCE the target is kept for after loading. A prepared player is muted before
     * seeking and stays silent until applyEffect sets the volume again. In IDLE or PREPARING the
     * call is ignored.
     */
    @Override
    public void seekTo(int progress) {
        if (state == PENDING_SOURCE) {
            pendingSeek = progress;
        } else if (isPrepared()) {
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * The filter updates effectState, and its result decides whether anything is applied. The
     * volume reaches the player only when it is prepared, and replay gain is read first if it is
     * enabled but not yet loaded.
     */
    @Override
    public void applyEffect(Predicate<PlayerVolume> filter) {
        if (filter.test(effectState)) {
            if (isPrepared()) {
                if (effectState.isReplayGainEnabled() && effectState.getReplayGain() == null) {
                    ReplayGainInfo info = ReplayGainReader.read(music.getPath());
                    if (AppLog.DEBUG) {
                        Log.e("MediaPlayerCore", "prepareMediaPlayerData replayGain:" + info);
                    }
                    effectState.setReplayGain(info);
                }
                mediaPlayer.setVolume(effectState.getLeftVolume(), effectState.getRightVolume());
            }
        }
    }

    @Override
    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        listener.onPlayEnded(music, 0);
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not also call onCompletion. A
     * what of -38 or 100 maps to 3, a what of 1 with extra -1010 or Integer.MIN_VALUE maps to 2,
     * and anything else maps to 4.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (AppLog.DEBUG) {
            Log.e(MediaPlayerCore.class.getSimpleName(), "onError what:" + what + " extra:" + extra);
        }
        int error = 4;
        if (what == -38 || what == 100) {
            error = 3;
        } else if (what == 1 && (extra == -1010 || extra == -2147483648)) {
            error = 2;
        }
        listener.onPlayEnded(music, error);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Clearing the pending target makes getPosition read the player again.
        pendingSeek = 0;
        listener.onSeekCompleted(music);
    }

    /**
     * Clears duration and pending seek, publishes a null player in IDLE under the lock, then
     * releases the old player outside it.
     */
    public void reset() {
        duration = 0;
        pendingSeek = 0;
        MediaPlayer player = mediaPlayer;
        synchronized (stateLock) {
            mediaPlayer = null;
            state = 0;
        }
        releasePlayer(player);
    }

    static {
        audioSessionId = -1;
    }
}
