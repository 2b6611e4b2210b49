/*
 * Coordinates track playback around a PlayerCore, here a MediaPlayerCore. Public methods update
 * PlayState and the core's auto-play flag on the caller's thread, then queue PlayTask work on a
 * TaskExecutor, where most queued core calls run under the static playLock. The core reports
 * loading, completion and seeks back through PlayerCallback, and the FadeCallback methods onStart,
 * onStop and onVolumeChanged pause, play or change the volume. These events become messages for
 * PlayerHandler on the main looper, which feeds the PlayerListener. While the handler's timer is
 * on, a self-rescheduling task on the executor's handler posts the position every second.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.audio.util.AudioEffectManager;
import app.util.MusicPreferences;

import com.prisario.music.entity.Music;

import app.task.PlayTask;
import app.task.TaskExecutor;

import music.controller.EffectManager;
import music.controller.FadeController;
import music.controller.MusicUtils;

import app.effect.PlayerVolume;
import app.effect.EffectConfig;
import app.effect.VolumeState;

import common.AppLog;
import common.FlagUtils;
import common.Predicate;
import app.common.StringUtil;

import debug.DebugLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BassPlayer implements FadeController.FadeCallback, PlayerCallback {

    private final PlayState playState;
    private final VolumeState volumeState;
    private final TaskExecutor executor;
    private final PlayerHandler handler;
    private final PlayerCore core;
    private final FadeController controller;

    /**
     * Static, so every BassPlayer instance shares it; queued tasks take it around core calls so a
     * prepare, seek, pause or play never overlaps another task that also locks.
     */
    private static final Lock playLock = new ReentrantLock();

    public BassPlayer() {
        this.playState = new PlayState();
        this.volumeState = new VolumeState(1.0F);
        this.core = new MediaPlayerCore();
        this.core.setListener(this);
        MusicPreferences preference = MusicPreferences.getInstance();
        // Runs before any track is loaded, so MediaPlayerCore only stores pitch and speed
        // (argument order is pitch, then speed) and defers applying them to the first play().
        this.core.setSpeedAndPitch(preference.getPlayPitch(), preference.getPlaySpeed());
        this.core.applyEffect(new EffectConfig());
        this.executor = new TaskExecutor();
        // The handler posts to the main looper while its progress timer runs on the executor's
        // handler; the executor must exist first because both this and the fade controller take
        // its handler.
        this.handler = new PlayerHandler(this, executor.getHandler());
        this.controller = new FadeController(this.executor.getHandler(), this);
    }

    /**
     * Queues arbitrary work on the same executor as playback tasks, without taking playLock.
     */
    public void runOnExecutor(Runnable runnable) {
        executor.execute(new PlayTask(-1, runnable));
    }

    private void releaseController() {
        controller.startFadeOut();
    }

    private void refreshController(boolean refresh) {
        if (EffectManager.getInstance().isFadeEnabled()) {
            controller.startFadeIn(getSafePosition(), getDuration());
        } else {
            controller.cancel();
        }
    }


    /**
     * Stored per track id; does nothing when no track is current.
     */
    public void saveProgress(int progress) {
        Music music = playState.getCurrentMusic();
        if (music != null) {
            MusicPreferences.getInstance().setMusicProgress(music.getId(), progress);
        }
    }

    /**
     * Flags: 1 requests play, 2 toggles pause, 4 forces a reload, 8 defers loading the source
     * until play, and 16 skips the TIMER_STATE message when no fade starts. Track-switch
     * bookkeeping happens on the caller's thread, and loading and fade decisions happen on the
     * executor.
     */
    public void playMusic(final Music music, final int flags) {
        DebugLog.clear("TAG_PLAY_NEXT");
        // Compared before setCurrentMusic replaces the track, and captured by the task below.
        boolean changed = !MusicUtils.isSame(playState.getCurrentMusic(), music);
        if (changed) {
            // setCurrentMusic clears any queued seek and marks the queue dirty, so getSafePosition
            // reports 0 until onPrepared for this track clears it; the progress message shows 0 of
            // the new duration right away.
            playState.setCurrentMusic(music);
            handler.obtainMessage(PlayerHandler.SHOW_PROGRESS, 0, music.getDuration()).sendToTarget();
        }

        // A track without a path is not loaded: it stays current, but playback stops and whatever
        // the core holds is rewound.
        if (TextUtils.isEmpty(music.getPath())) {
            stop(true, null);
        } else {
            // Resets the stored progress of the current track before it is loaded.
            saveProgress(0);
            // Set here, before the task is queued, so isAutoPlay reflects the request while
            // preparation runs and a start() called meanwhile is not undone by the task.
            core.setAutoPlay(FlagUtils.hasFlag(flags, 1) || FlagUtils.hasFlag(flags, 2));
            executor.execute(new PlayTask(64) {
                @Override
                public void runTask() {
                    try {
                        playLock.lock();
                        boolean repeat = FlagUtils.hasFlag(flags, 4);
                        boolean play = FlagUtils.hasFlag(flags, 1);
                        boolean force = FlagUtils.hasFlag(flags, 8);
                        boolean pause = FlagUtils.hasFlag(flags, 2);
                        boolean dismissController = false;
                        boolean showController = false;
                        int state = core.getState();
                        // Reload when flag 4 is set, the track changed, or the core is not in
                        // state 2 (PREPARED in MediaPlayerCore); otherwise the already loaded
                        // track is only played or paused.
                        if (repeat || changed || state != 2) {
                            // With flag 8 the core only records the track and enters
                            // PENDING_SOURCE, so state becomes 3 and no fade starts; play() loads
                            // it later. Without flag 8 the load is synchronous and calls
                            // onPrepared or onPlayEnded before returning.
                            core.prepare(music, force);
                            state = core.getState();
                            // Example: flags 1 on a new track that loads fine gives state 2 and a
                            // fade-in; flags 0 loads it without a fade and only refreshes the
                            // timer state.
                            if (!force && state == 2) {
                                showController = play || pause;
                            }
                        } else {
                            // Same track already loaded: clear the dirty mark so getSafePosition
                            // reads the core's position.
                            if (StringUtil.isEqual(music, playState.getCurrentMusic())) {
                                playState.setQueueDirty(false);
                            }
                            // Flag 2 acts as a toggle: while playing it fades out, otherwise it
                            // fades in. Flag 1 alone fades in, and neither flag fades out.
                            if (pause) {
                                dismissController = core.isPlaying();
                                showController = !dismissController;
                            } else {
                                if (play) {
                                    showController = true;
                                } else {
                                    dismissController = true;
                                }
                            }
                            // Overrides the auto-play value set before queuing, so isAutoPlay
                            // matches the chosen direction for the timer and for completion
                            // reports.
                            core.setAutoPlay(showController);
                        }

                        if (showController) {
                            refreshController(repeat || changed);
                        } else if (dismissController) {
                            releaseController();
                        } else if (!FlagUtils.hasFlag(flags, 16)) {
                            handler.sendEmptyMessage(PlayerHandler.TIMER_STATE);
                        }
                    } catch (Exception e) {
                        AppLog.error("BassPlayer", e);
                    } finally {
                        playLock.unlock();
                    }
                }
            });
        }
    }

    /**
     * Clears the queued position, drops auto-play and cancels any fade without touching the loaded
     * track.
     */
    public void preload() {
        DebugLog.clear("TAG_PLAY_NEXT");
        playState.reset();
        core.setAutoPlay(false);
        executor.execute(new PlayTask(48) {
            @Override
            public void runTask() {
                controller.cancel();
            }
        });
    }

    /**
     * withFade turns auto-play on at once and fades in after the seek. The target goes into
     * PlayState immediately, clamped to the track duration, so getSafePosition shows it until
     * onSeekCompleted clears it; e.g. seekTo(30000) on a 20000 ms track shows 20000.
     */
    public void seekTo(int progress, boolean withFade) {
        if (withFade) {
            core.setAutoPlay(true);
        }
        playState.setQueuePosition(progress);
        executor.execute(new PlayTask(16) {
            @Override
            public void runTask() {
                try {
                    playLock.lock();
                    // On a track deferred with flag 8 this only records a pending seek; on a
                    // loaded one MediaPlayerCore mutes the player until onSeekCompleted reapplies
                    // the volume.
                    core.seekTo(progress);
                    saveProgress(progress);
                    handler.obtainMessage(PlayerHandler.SHOW_PROGRESS, getSafePosition(),
                            getDuration()).sendToTarget();
                } catch (Exception e) {
                    handler.sendEmptyMessage(PlayerHandler.TIMER_STATE);
                    AppLog.error("BassPlayer", e);
                } finally {
                    playLock.unlock();
                }
                // Runs after the lock is released, so starting the fade does not hold playLock.
                if (withFade) {
                    refreshController(false);
                }
            }
        });
    }

    public void setPlayMode(int type) {
        controller.setFadeDuration(type, isAutoPlay());
    }

    public void setRepeatMode(boolean repeat) {
        controller.setGaplessPlayback(repeat, isAutoPlay());
    }

    public void setPlayerListener(PlayerListener listener) {
        handler.setListener(listener);
    }

    /**
     * The -1 keeps the stored speed, since setSpeedAndPitch replaces a negative argument with its
     * current value.
     */
    public void setPitch(float pitch) {
        executor.execute(new PlayTask(-1) {
            @Override
            public void runTask() {
                try {
                    playLock.lock();
                    core.setSpeedAndPitch(pitch, -1F);
                } catch (Exception e) {
                    AppLog.error("BassPlayer", e);
                } finally {
                    playLock.unlock();
                }
            }
        });
    }

    public void setVolumeFade(boolean enabled) {
        controller.setVolumeFade(enabled);
    }

    /**
     * The -1 keeps the stored pitch, so only speed changes.
     */
    public void setSpeed(float speed) {
        executor.execute(new PlayTask(-1) {
            @Override
            public void runTask() {
                try {
                    playLock.lock();
                    core.setSpeedAndPitch(-1F, speed);
                } catch (Exception e) {
                    AppLog.error("BassPlayer", e);
                } finally {
                    playLock.unlock();
                }
            }
        });
    }

    /**
     * The filter edits the core's volume state, and its result decides whether the volume is
     * pushed to a loaded player; with startAudio the call is bracketed by
     * AudioEffectManager.startAudio and stopAudio. This task does not take playLock.
     */
    public void applyAudioEffect(final Predicate<PlayerVolume> filter, final boolean startAudio) {
        executor.execute(new PlayTask(-1) {
            @Override
            public void runTask() {
                if (startAudio) {
                    AudioEffectManager.getInstance().startAudio();
                }
                core.applyEffect(filter);
                if (startAudio) {
                    AudioEffectManager.getInstance().stopAudio();
                }
            }
        });
    }

    /**
     * returnToStart clears the queued position now and rewinds to 0 in the task; otherwise the
     * current position is saved. Auto-play is dropped before queuing, so the TIMER_STATE sent
     * after a successful pause stops the progress timer. doAfter runs on the main thread after the
     * progress is saved.
     */
    public void stop(boolean returnToStart, Runnable doAfter) {
        if (AppLog.DEBUG) {
            Log.v("BassPlayer", "stop");
        }
        if (returnToStart) {
            playState.reset();
        }
        core.setAutoPlay(false);
        executor.execute(new PlayTask(48) {
            @Override
            public void runTask() {
                try {
                    playLock.lock();
                    // pause() is true only when a playing track was paused; otherwise no timer
                    // message is sent.
                    if (core.pause()) {
                        handler.sendEmptyMessage(PlayerHandler.TIMER_STATE);
                    }
                    int progress = returnToStart ? 0 : core.getPosition();
                    if (returnToStart) {
                        core.seekTo(0);
                    }
                    saveProgress(progress);
                    if (doAfter != null) {
                        handler.post(doAfter);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(PlayerHandler.TIMER_STATE);
                    AppLog.error("BassPlayer", e);
                } finally {
                    playLock.unlock();
                }
            }
        });
    }

    /**
     * FadeCallback entry that pauses the track and saves its position. TIMER_STATE is sent whether
     * or not the pause succeeded, and the queued position is cleared after the lock is released.
     */
    @Override
    public void onStop() {
        if (AppLog.DEBUG) {
            Log.e("BassPlayer", "pause");
        }
        executor.execute(new PlayTask(48) {
            @Override
            public void runTask() {
                try {
                    playLock.lock();
                    core.pause();
                    saveProgress(core.getPosition());
                    handler.sendEmptyMessage(PlayerHandler.TIMER_STATE);
                } catch (Exception e) {
                    handler.sendEmptyMessage(PlayerHandler.TIMER_STATE);
                    AppLog.error("BassPlayer", e);
                } finally {
                    playLock.unlock();
                    playState.reset();
                }
            }
        });
    }

    /**
     * FadeCallback entry that starts playback. play() first loads the source if the core is not in
     * state 2, which is how a track deferred with flag 8 gets loaded, and a pending seek follows
     * the load. TIMER_STATE goes out only if playback started or an exception occurred.
     */
    @Override
    public void onStart() {
        if (AppLog.DEBUG) {
            Log.e("BassPlayer", "play");
        }
        executor.execute(new PlayTask(48) {
            @Override
            public void runTask() {
                try {
                    playLock.lock();
                    if (core.play()) {
                        handler.sendEmptyMessage(PlayerHandler.TIMER_STATE);
                    }
                } catch (Exception e) {
                    AppLog.error("BassPlayer", e);
                    handler.sendEmptyMessage(PlayerHandler.TIMER_STATE);
                } finally {
                    playLock.unlock();
                    playState.reset();
                }
            }
        });
    }

    /**
     * Runs on the executor thread inside the core's load call. A result for a track that is no
     * longer current is ignored; otherwise the listener learns of the switch and the dirty mark is
     * cleared so positions come from the core.
     */
    @Override
    public void onPrepared(Music music, int duration) {
        if (StringUtil.isEqual(music, playState.getCurrentMusic())) {
            playState.setTimestamp(duration);
            handler.obtainMessage(PlayerHandler.MUSIC_SWITCHED, music).sendToTarget();
            playState.setQueueDirty(false);
        }
    }

    /**
     * Reached from normal completion (error 0), MediaPlayer errors and failed loads. Only the
     * current track counts: progress is pinned to the full duration, e.g. 180000 of 180000, and
     * CompleteInfo records auto-play as wasPlaying and the fade controller's isFadeDisabled as
     * autoNext.
     */
    @Override
    public void onPlayEnded(Music music, int error) {
        if (AppLog.DEBUG) {
            Log.v(BassPlayer.class.getSimpleName(), "onPlayCompleted:" + music.getPath() + " error:" + error);
        }
        if (StringUtil.isEqual(music, playState.getCurrentMusic())) {
            handler.obtainMessage(PlayerHandler.SHOW_PROGRESS, music.getDuration(), music.getDuration()).sendToTarget();
            CompleteInfo info = CompleteInfo.create(music, core.isAutoPlay(), controller.isFadeDisabled(), error);
            handler.obtainMessage(PlayerHandler.PLAY_COMPLETE, info).sendToTarget();
        }
    }

    /**
     * The queued applyEffect with an always-true filter restores the volume that
     * MediaPlayerCore.seekTo set to 0. Clearing the queued position makes getSafePosition read the
     * core again.
     */
    @Override
    public void onSeekCompleted(Music music) {
        if (StringUtil.isEqual(music, playState.getCurrentMusic())) {
            executor.execute(new PlayTask(-1) {
                @Override
                public void runTask() {
                    core.applyEffect(effect -> true);
                }
            });
            playState.setQueuePosition(-1);
            handler.obtainMessage(PlayerHandler.SHOW_PROGRESS, core.getPosition(), core.getDuration()).sendToTarget();
        }
    }

    /**
     * The volume is kept in volumeState, which then serves as the effect filter that applies it.
     */
    @Override
    public void onVolumeChanged(float volume) {
        executor.execute(new PlayTask(-1) {
            @Override
            public void runTask() {
                volumeState.setVolume(volume);
                core.applyEffect(volumeState);
            }
        });
    }

    /**
     * Priority is a queued seek target, then 0 while a new track is not yet reported loaded, then
     * the core position floored at 0. Example: right after seekTo(5000) this returns 5000 even
     * though the player still reports its old spot.
     */
    public int getSafePosition() {
        int queuePosition = playState.getQueuePosition();
        if (queuePosition != -1) {
            return queuePosition;
        }
        if (playState.isQueueDirty()) {
            return 0;
        }
        return Math.max(0, core.getPosition());
    }

    public Music getCurrentMusic() {
        return playState.getCurrentMusic();
    }

    public int getDuration() {
        return core.getDuration();
    }

    public float getPitch() {
        return core.getPitch();
    }

    public float getSpeed() {
        return core.getSpeed();
    }

    public boolean hasMusic() {
        return playState.getCurrentMusic() != null;
    }

    /**
     * Reflects the requested playing state, not whether MediaPlayer is actually running.
     */
    public boolean isAutoPlay() {
        return core.isAutoPlay();
    }

    /**
     * Like preload, but fades out instead of cancelling the fade.
     */
    public void reset() {
        DebugLog.clear("TAG_PLAY_NEXT");
        playState.reset();
        core.setAutoPlay(false);
        executor.execute(new PlayTask(32) {
            @Override
            public void runTask() {
                releaseController();
            }
        });
    }

    /**
     * Turns auto-play on and clears any queued position before fading in.
     */
    public void start() {
        core.setAutoPlay(true);
        playState.reset();
        executor.execute(new PlayTask(32) {
            @Override
            public void runTask() {
                refreshController(false);
            }
        });
    }

    /**
     * Runs on the main looper; callers on the worker thread post here, so every listener call
     * happens on the main thread.
     */
    static class PlayerHandler extends Handler {
        static final int SHOW_PROGRESS = 2;
        static final int MUSIC_SWITCHED = 4;
        static final int TIMER_STATE = 1;
        static final int PLAY_COMPLETE = 3;

        private final BassPlayer player;
        private final Handler workerHandler;
        /**
         * Last playing state acted on; TIMER_STATE acts only when it changes.
         */
        private boolean timerRunning;
        private PlayerListener listener;

        /**
         * Reschedules itself before posting, so it keeps running every 1000 ms on the worker
         * handler until stopTimer removes it; the position is read on the worker thread and
         * delivered here.
         */
        private final Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                workerHandler.postDelayed(this, 1000L);
                obtainMessage(SHOW_PROGRESS, player.getSafePosition(), player.getDuration()).sendToTarget();
            }
        };

        PlayerHandler(BassPlayer player, Handler handler) {
            super(Looper.getMainLooper());
            this.player = player;
            this.workerHandler = handler;
        }

        public void setListener(PlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (AppLog.DEBUG) {
            }
            switch (msg.what) {
                case MUSIC_SWITCHED: /*4*/ {
                    Music music = (Music) msg.obj;
                    PlayerListener listener = this.listener;
                    // Sends the switch followed by an immediate progress update, so listeners need
                    // not wait for the next tick.
                    if (listener != null) {
                        listener.onMusicSwitched(music);
                        listener.onProgress(player.getSafePosition(), player.getDuration());
                    }
                }
                break;

                case PLAY_COMPLETE: /*3*/ {
                    // Stored progress for the finished track is reset to 0, and TIMER_STATE is
                    // queued behind this message so the timer state is re-read from auto-play.
                    player.saveProgress(0);
                    sendEmptyMessage(TIMER_STATE);
                    PlayerListener listener = this.listener;
                    if (listener != null) {
                        listener.onPlayComplete((CompleteInfo) msg.obj);
                    }
                }
                break;

                // arg1 is the position and arg2 the duration; the fade controller gets the timing
                // only while the timer runs.
                case SHOW_PROGRESS: /*2*/ {
                    PlayerListener listener = this.listener;
                    if (listener != null) {
                        listener.onProgress(msg.arg1, msg.arg2);
                    }
                    if (timerRunning) {
                        player.controller.setTiming(msg.arg1, msg.arg2);
                    }
                }
                break;

                case TIMER_STATE: /*1*/ {
                    // Every sender in this file sends an empty message, so the value comes from
                    // isAutoPlay, and a Boolean obj would override it. A repeated message with the
                    // same value does nothing.
                    boolean isPlaying = (msg.obj instanceof Boolean) ? (Boolean) msg.obj : player.isAutoPlay();
                    if (timerRunning != isPlaying) {
                        timerRunning = isPlaying;
                        if (isPlaying) {
                            startTimer();
                        } else {
                            stopTimer();
                        }
                        PlayerListener listener = this.listener;
                        if (listener != null) {
                            listener.onPlayingChanged(isPlaying);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }

        private void startTimer() {
            if (AppLog.DEBUG) {
                Log.v("BassPlayer", "startTimer");
            }
            // Removing first keeps a second start from running two loops.
            workerHandler.removeCallbacks(progressTask);
            workerHandler.post(progressTask);
        }

        private void stopTimer() {
            if (AppLog.DEBUG) {
                Log.v("BassPlayer", "stopTimer");
            }
            workerHandler.removeCallbacks(progressTask);
        }
    }
}
