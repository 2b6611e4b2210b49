/*
 * Singleton that turns user commands and player callbacks into queue edits and player calls, then
 * passes the outcome to listeners, the widget, the notification service and system broadcasts.
 * Most methods that change the queue run on the main thread, reposting themselves through
 * MainThreadExecutor when called from another thread. Each queue edit ends in handleResult, which
 * maps the queue's changed flags to playlist refreshes, state refreshes and track-change notices.
 * Creating the instance starts a background restore of the last played song, and until
 * LastPlayRestorer sets ready, play() only records playPending. Completion callbacks schedule the
 * next track under the TAG_PLAY_NEXT tag, which cancelAutoPlay clears along with any armed sleep
 * timer.
 */
package music.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.util.MusicPreferences;
import app.util.MusicSetUtil;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.BaseAppWidget;

import app.player.BassPlayer;
import app.player.CompleteInfo;
import app.player.PlayerListener;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import app.datamodel.AudioEffectChangedEvent;
import app.datamodel.ClassHolder;
import app.audio.util.VisualizerHelper;
import app.renrevik.RenreVikManager;
import widget.MediaSessionManager;

import playmode.PlayModeHelper;
import playmode.PlayQueue;

import app.effect.PlayerVolume;
import app.effect.EqualizerEffect;

import listener.MusicListener;

import app.util.AppUtils;
import debug.DebugLog;

import common.AppContext;
import common.AppLog;
import common.FileUtil;
import common.FlagUtils;
import common.ListUtils;
import common.MainThreadExecutor;
import common.Predicate;
import app.common.StringUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * Coordinates the play queue, the player and the registered listeners
 * (widget, notification, desk lyrics, media session).
 */
public class AudioController implements PlayerListener {
    /**
     * Created lazily by getInstance; it holds the application context from AppContext, not an
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static AudioController instance;

    /**
     * Released by handleResult whenever the queue itself changes, and by releaseHelper.
     */
    private final PlayStateStore stateStore;
    /**
     * Told of each track switch with the player's duration and of every progress tick, on the main
     * thread.
     */
    private final PlayCountTracker eventSink;

    /** Holds the currently registered UI/service listeners. */
    private final List<MusicListener> listeners = new LinkedList<>();
    /** Queue items, cursor and play mode. */
    final PlayerQueue<Music> queue;

    /** Low-level audio engine; delivers {@link PlayerListener} callbacks back here. */
    final BassPlayer player;
    private final Context context;

    /**
     * Set by LastPlayRestorer on the main thread once the restore finishes; it is package-private
     * so that class can write it.
     */
    boolean ready;
    /**
     * Records a play() request made before ready; LastPlayRestorer replays it, and cancelAutoPlay
     * drops it.
     */
    boolean playPending;
    /**
     * Posted by postPlayDelayed and removed by both pause methods, so a delayed play cannot fire
     * after a pause.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };
    /**
     * Armed by enableSleepTimer: the next completion ends playback instead of advancing and runs
     * the timer's end action; cancelAutoPlay drops it.
     */
    private boolean sleepPending;
    /**
     * Set when previous() moves the cursor and cleared by any other move or by a completion
     * without error; while it is set, the error retry in onPlayComplete steps backward instead of
     * forward.
     */
    private boolean previousPending;

    /**
     * Registers itself as the player's listener, so switch, progress, playing-state and completion
     * callbacks arrive here; loadLastPlay runs from getInstance after construction, not here.
     */
    private AudioController() {
        queue = new PlayerQueue<>(new MusicEquality());
        player = new BassPlayer();
        player.setPlayerListener(this);
        context = AppContext.getInstance().getContext();
        stateStore = new PlayStateStore();
        eventSink = new PlayCountTracker();
    }

    /**
     * Used as an ItemAction by updateMusicAlbum: copies the probe's album picture (second
     * argument) onto the matching queue entry (first argument).
     */
    private static void copyAlbum(Music music, Music music2) {
        music.setAlbumPic(music2.getAlbumPic());
    }

    /**
     * Sets the given album picture on the first argument; the second argument is not read.
     */
    private static void applyAlbum(String album, Music music, Music music2) {
        music.setAlbumPic(album);
    }

    /**
     * Result callback for updateMusicSetAlbum. handleResult refreshes list screens only when the
     * queue itself changed, so an in-place edit triggers the refresh here instead; it returns true
     * in every case.
     */
    private boolean refreshIfAlbumFailed(final PlayerQueue.QueueResult result) {
        if (!result.isQueueChanged()) {
            notifyPlaylistChanged();
        }
        return true;
    }

    /**
     * getMusicProgress yields the two ints LastPlayRestorer reads: a music id (-1 for none) and a
     * seek position. The database query runs on a background executor.
     */
    private void loadLastPlay() {
        int[] data = MusicPreferences.getInstance().getMusicProgress();
        MusicSet tracks = new MusicSet(-9);
        // ready stays false until the restore finishes; play() calls meanwhile only set playPending
        AppUtils.getExecutor().execute(new LastPlayLoader(this, tracks, data));
    }

    /**
     * Sent by handleResult on each change of the current song, to any app listening for this
     * action.
     */
    private void broadcastMetaChanged(Music music) {
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Carries the same extras as the meta broadcast plus the playing flag; onPlayingChanged calls
     * it.
     */
    private void broadcastPlayStateChanged(Music music, boolean playing) {
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        intent.putExtra("playing", playing);
        context.sendBroadcast(intent);
    }

    /**
     * Reposts itself when called off the main thread, so mode icons and the widget are updated
     * only on the main thread.
     */
    private void refreshState() {
        if (AppUtils.isMainThread()) {
            for (MusicListener listener : listeners) {
                listener.updateModeIcon();
            }
            updateWidget();
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    refreshState();
                }
            });
        }
    }

    /**
     * Asks the service to rebuild its notification; the music argument is not passed on.
     */
    private void updateNotification(Music music) {
        MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
    }

    /**
     * When the queue is empty, loads the full tracks set and plays it from index 0 with flag 2.
     * The database query runs on the calling thread.
     */
    private void ensureQueue() {
        if (queue.getSize() == 0) {
            playList(resolveMusicList(null), 0);
        }
    }

    /**
     * A null set means the tracks set built by MusicSetUtil. The query runs synchronously on the
     * calling thread, which is why playFromSet, playMusicList and playMusicSetOrList call it from
     * background executors.
     */
    final List<Music> resolveMusicList(MusicSet musicSet) {
        if (musicSet == null) {
            musicSet = MusicSetUtil.createTracksSet(context);
        }
        return PlaylistDatabase.getInstance().getMusics(musicSet);
    }

    /**
     * Double-checked creation. The first caller also starts loadLastPlay, so the restore begins as
     * soon as anything touches the controller.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                    instance.loadLastPlay();
                }
            }
        }
        return instance;
    }

    /**
     * Called by each forward move or queue edit, so a later error retry goes forward again.
     */
    private void clearPreviousFlag() {
        if (previousPending) {
            previousPending = false;
        }
    }

    /**
     * Does nothing unless the result succeeded and changed the queue or its current item. Example:
     * a reorder with queueChanged true and dataChanged false releases stateStore, refreshes list
     * screens and calls refreshState. When both flags are true, refreshState is skipped because
     * notifyMusicChanged already updates the widget.
     */
    final void handleResult(final PlayerQueue.QueueResult result) {
        if (AppLog.enabled)
            Log.i(AudioController.class.getSimpleName(), result.toString());
        if (!(!result.isSucceed() || (!result.isQueueChanged() && !result.isDataChanged()))) {
            if (result.isQueueChanged()) {
                stateStore.release();
                notifyPlaylistChanged();
                if (!result.isDataChanged()) {
                    refreshState();
                }
            }
            if (result.isDataChanged()) {
                Music music = getCurrentMusic();
                // The notification is refreshed only while the service is running.
                if (MusicPlayService.isRunning()) {
                    updateNotification(music);
                }
                notifyMusicChanged(music);
                broadcastMetaChanged(music);
            }
        }
    }

    private static void copyFavorite(Music music, Music music2) {
        music.setFavorite(music2.isFavorite());
    }

    private boolean refreshIfFailed(final PlayerQueue.QueueResult result) {
        if (!result.isQueueChanged()) {
            notifyPlaylistChanged();
        }
        return true;
    }

    /**
     * Runs on a background executor, started by toggleFavorite. Playlist 1 gains or loses the
     * song, then the flag is copied onto equal queue entries; updateMusicWith does that copy on
     * the main thread.
     */
    private void saveFavorite(boolean favorite, Music music) {
        if (favorite) {
            PlaylistDatabase.getInstance().addMusic(music.getId(), 1);
        } else {
            PlaylistDatabase.getInstance().removeMusicFromPlaylist(music.getId(), 1);
        }
        updateMusicWith(music, AudioController::copyFavorite, this::refreshIfFailed);
    }

    /**
     * Scheduled by onPlayComplete after a completion without error. It moves forward with
     * moveToNext(true) and plays with flag 5; if the move fails, it loads the current item with
     * flag 12 and passes handleResult a result built by create(true, false).
     */
    private void advanceAfterError() {
        PlayerQueue.QueueResult nextResult = queue.moveToNext(true);
        if (nextResult.isSucceed()) {
            player.playMusic(getCurrentMusic(), 5);
        } else {
            player.playMusic(getCurrentMusic(), 12);
            nextResult = PlayerQueue.QueueResult.create(true, false);
        }
        handleResult(nextResult);
    }

    /**
     * Target of the lambda that dispatchEvent posts; on the main thread it calls dispatchEvent
     * again, which then delivers directly.
     */
    private void postDispatchEvent(Object event) {
        dispatchEvent(event);
    }

    /**
     * Reposted body of removeMusic, run on the main thread.
     */
    private void removeMusicAsync(Music music) {
        removeMusic(music);
    }

    private void removeMusicsAsync(List<Music> list) {
        removeMusics(list);
    }

    /**
     * Matches only when FileUtil.getParentPath of the song's path equals one listed string
     * exactly; the index is not used.
     */
    private static boolean matchesFolderFilter(List<String> folders, Music music, int index) {
        String folderPath = FileUtil.getParentPath(music.getPath());
        return folders.contains(folderPath);
    }

    private void removeInFoldersAsync(List<String> folderPaths) {
        removeMusicInFolders(folderPaths);
    }

    /**
     * Runs on the player's executor through seekAfterReady, and saves the safe position only while
     * playing.
     */
    private void seekToCurrent() {
        if (isPlaying()) {
            player.saveProgress(player.getSafePosition());
        }
    }

    private void setMusicFromSet(MusicSet musicSet, Music music) {
        // Flag 1 plays: a file opened from another app plays even when it is the song already
        // loaded (the restored last song), where flag 2 would toggle it to pause.
        playMusic(resolveMusicList(musicSet), music, 1);
    }

    private void setMusicFromSetAt(MusicSet musicSet, Music music, int mode) {
        playMusic(resolveMusicList(musicSet), music, mode);
    }

    private void setMusicInListAt(List<Music> list, Music music, int mode) {
        playMusic(list, music, mode);
    }

    /**
     * Reposted form of playListInternal, run on the main thread.
     */
    private void setListAsync(List<Music> list, int index, int mode, Predicate<PlayerQueue.QueueResult> listener) {
        playListInternal(list, index, mode, listener);
    }

    private void updateMusicAsync(Music music, PlayerQueue.ItemAction<Music> updater, Predicate<PlayerQueue.QueueResult> listener) {
        updateMusicWith(music, updater, listener);
    }

    private void updateMusicBySelectorAsync(PlayerQueue.IndexedFilter<Music> selector, Predicate<PlayerQueue.QueueResult> listener) {
        updateMusicWithSelector(selector, listener);
    }

    private void updateMusicListAsync(List<Music> list, PlayerQueue.ItemAction<Music> updater, Predicate<PlayerQueue.QueueResult> listener) {
        updateMusicListWith(list, updater, listener);
    }

    /**
     * Shuffles the list into the queue under the mode from PlayQueue.create(0, 1). With the
     * replay-song preference the current item starts with flag 5, otherwise with flag 1. Mode
     * icons refresh only when the old and new modes differ by StringUtil.isEqual.
     */
    private void shuffleAndPlay(List<Music> list) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "shuffle");
        }
        PlayQueue<Music> oldMode = getPlayMode();
        PlayQueue<Music> newMode = PlayQueue.create(0, 1);
        PlayerQueue.QueueResult result = queue.shuffle(list, newMode);
        // Only a change of the current item clears the previous flag and pending auto-play.
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelAutoPlay();
        }
        if (MusicPreferences.getInstance().isReplaySong()) {
            player.playMusic(getCurrentMusic(), 5);
        } else {
            player.playMusic(getCurrentMusic(), 1);
        }
        if (!StringUtil.isEqual(oldMode, newMode)) {
            refreshState();
        }
        handleResult(result);
    }

    private boolean refreshIfAlbumListFailed(final PlayerQueue.QueueResult result) {
        if (!result.isQueueChanged()) {
            notifyPlaylistChanged();
        }
        return true;
    }

    /**
     * Cancels pending auto-play first, so a queued next track cannot restart playback. Effects are
     * released before the player stops, and the exit action is sent from the player's stop
     * callback.
     */
    public void stop(boolean fade) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "stop");
        }
        cancelAutoPlay();
        EffectManager.getInstance().release();
        player.stop(fade, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(context, "opraton_action_exit");
                }
            }
        });
    }

    /**
     * handleResult performs the refresh after the queue reorders its items.
     */
    public void swapMusic(int fromIndex, int toIndex) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "swapMusic");
        }
        handleResult(queue.swapItems(fromIndex, toIndex));
    }

    /**
     * 用给定歌曲的信息更新队列中与之相等的条目。
     *
     * @param music 音乐信息
     */
    public void refreshMusic(Music music) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "updateMusic");
        }
        // No result callback is passed, so an edit that leaves the queue unchanged does not
        // refresh list screens.
        updateMusicWith(music, Music::copyFrom, null);
    }

    /**
     * updater receives each queue entry that the queue's MusicEquality treats as equal to music.
     * Off the main thread the whole call is reposted, so listener later runs on the main thread
     * with the result.
     */
    public void updateMusicWith(Music music, PlayerQueue.ItemAction<Music> updater, Predicate<PlayerQueue.QueueResult> listener) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "updateMusic2");
        }
        if (AppUtils.isMainThread()) {
            PlayerQueue.QueueResult result = queue.processEqual(music, updater);
            handleResult(result);
            if (listener != null) {
                listener.test(result);
            }
        } else {
            MainThreadExecutor.getInstance().post(() -> updateMusicAsync(music, updater, listener));
        }
    }

    /**
     * Fills an empty queue first, then moves forward with moveToNext(false). The player gets the
     * current item with flag 5 even when the cursor did not move, but handleResult runs only when
     * the current item changed.
     */
    public void playNext() {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "next");
        }
        ensureQueue();
        PlayerQueue.QueueResult result = queue.moveToNext(false);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelAutoPlay();
        }
        player.playMusic(getCurrentMusic(), 5);
        if (result.isDataChanged()) {
            handleResult(result);
        }
    }

    /**
     * Same flow as updateMusicWith, but the selector picks the entries by item and index.
     */
    public void updateMusicWithSelector(PlayerQueue.IndexedFilter<Music> selector, Predicate<PlayerQueue.QueueResult> listener) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "updateMusic2");
        }
        if (AppUtils.isMainThread()) {
            PlayerQueue.QueueResult result = queue.processIndexed(selector);
            handleResult(result);
            if (listener != null) {
                listener.test(result);
            }
        } else {
            MainThreadExecutor.getInstance().post(() -> updateMusicBySelectorAsync(selector, listener));
        }
    }

    public void updateMusicList(List<Music> list) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "updateMusic3");
        }
        // Copies every field of each list song onto equal queue entries through Music::copyFrom,
        // with no result callback.
        updateMusicListWith(list, Music::copyFrom, null);
    }

    /**
     * 更新队列中给定音乐列表与当前条目相等的信息。
     *
     * @param list 歌曲列表
     */
    public void updateMusicListWith(List<Music> list, PlayerQueue.ItemAction<Music> updater, Predicate<PlayerQueue.QueueResult> listener) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "updateMusic3");
        }
        if (AppUtils.isMainThread()) {
            PlayerQueue.QueueResult result = queue.processMatchingPairs(list, updater);
            handleResult(result);
            if (listener != null) {
                listener.test(result);
            }
        } else {
            MainThreadExecutor.getInstance().post(() -> updateMusicListAsync(list, updater, listener));
        }
    }

    /**
     * Builds a probe Music holding only the id and album picture, so copyAlbum moves just the
     * picture onto the entries the queue treats as equal to the probe.
     */
    public void updateMusicAlbum(int musicId, String album) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "updateMusicAlbum");
        }
        Music update = new Music(musicId);
        update.setAlbumPic(album);
        updateMusicWith(update, AudioController::copyAlbum, this::refreshIfAlbumListFailed);
    }

    /**
     * Reposts itself when called off the main thread; on it, listeners are told first, then the
     * widget and RenreVikManager.
     */
    public void notifyMusicChanged(Music music) {
        if (AppUtils.isMainThread()) {
            for (MusicListener listener : listeners) {
                listener.onMusicChanged(music);
            }
            updateWidget();
            RenreVikManager.getInstance().setMusic(music);
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyMusicChanged(music);
                }
            });
        }
    }

    /**
     * Each queue entry matched by the list gets the album set through applyAlbum.
     */
    public void updateMusicSetAlbum(List<Music> list, String album) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "updateMusicSetAlbum");
        }
        updateMusicListWith(list, (oldItem, newItem) -> applyAlbum(album, oldItem, newItem), this::refreshIfAlbumFailed);
    }

    /**
     * Asks every listener to refresh, reposting to the main thread when needed.
     */
    public void notifyPlaylistChanged() {
        if (AppUtils.isMainThread()) {
            for (MusicListener listener : listeners) {
                listener.refresh();
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyPlaylistChanged();
                }
            });
        }
    }

    /**
     * The contains check ignores a duplicate registration; removeListener undoes it.
     */
    public void addListener(MusicListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Appends a queue copy of music after a one-song toast. The current item is loaded with flag
     * 12 only when the current item changed.
     */
    public void appendMusic(Music music) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "appendMusic1");
        }
        ToastUtil.show(context, MusicUtils.formatMessage(context, R.string.enqueue_msg_count, 1));
        PlayerQueue.QueueResult result = queue.append(music.copyToQueue());
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelAutoPlay();
            player.playMusic(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    /**
     * The widget broadcast goes out 50 ms later through DebugLog.postDelayed under the tag
     * updateWidget.
     */
    public void updateWidget() {
        if (AppLog.enabled) {
            Log.e(BaseAppWidget.class.getSimpleName(), "updateWidget");
        }
        DebugLog.postDelayed("updateWidget", new Runnable() {
            @Override
            public void run() {
                BaseAppWidget.sendUpdateBroadcast(context);
            }
        }, 50);
    }

    /**
     * Each song is copied with copyToQueue before appending, and the toast counts those copies; an
     * empty list gives a count of 0.
     */
    public void appendMusics(List<Music> list) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "appendMusic2");
        }
        List<Music> list2 = new ArrayList<>(list.size());
        for (Music next : list) {
            list2.add(next.copyToQueue());
        }
        ToastUtil.show(context, MusicUtils.formatMessage(context, R.string.enqueue_msg_count, list2.size()));
        PlayerQueue.QueueResult result = queue.appendAll(list2);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelAutoPlay();
            player.playMusic(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    /**
     * Removes any delayed play and pending auto-play before resetting the player, so neither
     * restarts playback after the pause.
     */
    public void pause() {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "pause");
        }
        MainThreadExecutor.getInstance().remove(playRunnable);
        cancelAutoPlay();
        player.reset();
    }

    /**
     * Inserts the copy directly after the cursor; the current item is reloaded with flag 12 only
     * when the current item changed.
     */
    public void appendMusicToNext(Music music) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "appendMusicToNext");
        }
        ToastUtil.show(context, MusicUtils.formatMessage(context, R.string.enqueue_msg_count, 1));
        PlayerQueue.QueueResult result = queue.insertAfterCursor(music.copyToQueue());
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelAutoPlay();
            player.playMusic(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    /**
     * Same cancellation as pause, but it ends with player.preload() instead of reset().
     */
    public void pauseWithoutSlide() {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "pauseWithOutSlide");
        }
        MainThreadExecutor.getInstance().remove(playRunnable);
        cancelAutoPlay();
        player.preload();
    }

    public void appendMusicsToNext(List<Music> list) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "appendMusicToNext");
        }
        List<Music> list2 = new ArrayList<>(list.size());
        for (Music next : list) {
            list2.add(next.copyToQueue());
        }
        ToastUtil.show(context, MusicUtils.formatMessage(context, R.string.enqueue_msg_count, list2.size()));
        PlayerQueue.QueueResult result = queue.insertAllAfterCursor(list2);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelAutoPlay();
            player.playMusic(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    /**
     * Before the restore ends, it only sets playPending. Otherwise it fills an empty queue, and
     * shows a toast and stops for an empty queue or an item without a path. It then resumes with
     * start() when the player already holds this item, or loads the item with flag 1.
     */
    public void play() {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "play");
        }
        if (!this.ready) {
            this.playPending = true;
            return;
        }
        cancelAutoPlay();
        ensureQueue();
        if (queue.getSize() == 0) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        Music music = getCurrentMusic();
        if (TextUtils.isEmpty(music.getPath())) {
            ToastUtil.show(context, R.string.invalid_music);
            return;
        }
        // Comparing with the player's music decides between a fresh load and a resume.
        if (!player.hasMusic() || !music.equals(player.getCurrentMusic())) {
            player.playMusic(music, 1);
        } else {
            player.start();
        }
    }

    /**
     * 取消待执行的播放与下一首任务；若已设置睡眠定时，则将其关闭。
     */
    public void cancelAutoPlay() {
        if (this.playPending) {
            this.playPending = false;
        }
        DebugLog.clear("TAG_PLAY_NEXT");
        // An armed sleep timer is dropped, so every caller that cancels auto-play (skip, queue
        // edits, pause) takes over from it and closes it with a toast.
        if (sleepPending) {
            sleepPending = false;
            SleepTimer.getInstance().cancel();
            ToastUtil.show(context, R.string.sleep_close);
        }
    }

    /**
     * Removing first keeps at most one delayed play pending; each call restarts the delay.
     */
    public void postPlayDelayed(long delay) {
        MainThreadExecutor.getInstance().remove(playRunnable);
        MainThreadExecutor.getInstance().postDelayed(playRunnable, delay);
    }

    /**
     * 用于检查队列中的给定歌曲。如果包含当前播放歌曲将停止并播放下一首歌曲
     *
     * @param list 播放列表
     */
    public void checkMusics(final List<Music> list) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "checkMusic");
        }
        if (AppUtils.isMainThread()) {
            // Read before the removal. The replacement item gets flag 1|4 = 5 if the player was
            // playing, or 8|4 = 12 if not.
            boolean isPlaying = isPlaying();
            PlayerQueue.QueueResult result = queue.removeAll(list);
            if (result.isDataChanged()) {
                ToastUtil.show(context, R.string.filter_playing_song_tips);
                this.player.playMusic(getCurrentMusic(), (isPlaying ? 1 : 8) | 4);
            }
            handleResult(result);
            // handleResult refreshes list screens only on queue changes, so the other results
            // refresh here.
            if (!result.isQueueChanged()) {
                notifyPlaylistChanged();
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    checkMusics(list);
                }
            });
        }
    }

    public void togglePlayPause() {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "playOrPause");
        }
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Passes any event object to every listener on the main thread.
     */
    public void dispatchEvent(Object object) {
        if (AppUtils.isMainThread()) {
            for (MusicListener listener : listeners) {
                listener.onEvent(object);
            }
        } else {
            MainThreadExecutor.getInstance().post(() -> postDispatchEvent(object));
        }
    }

    /**
     * Tells the listeners that playlists changed, so screens listing them load them again.
     */
    public void refreshPlaylists() {
        dispatchEvent(new ClassHolder());
    }

    /**
     * 清空播放队列
     */
    public void clearMusic() {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "clearMusic");
        }
        clearPreviousFlag();
        cancelAutoPlay();
        // After clearing, the current item (Music.empty() when there is none) is loaded with flag
        // 8, but only if the current item changed.
        PlayerQueue.QueueResult result = queue.clear();
        if (result.isDataChanged()) {
            player.playMusic(getCurrentMusic(), 8);
        }
        handleResult(result);
    }

    /**
     * Mirrors playNext but sets previousPending, so if the reached track fails, onPlayComplete
     * keeps stepping backward.
     */
    public void previous() {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "previous");
        }
        ensureQueue();
        PlayerQueue.QueueResult result = queue.moveToPrevious();
        if (result.isDataChanged()) {
            previousPending = true;
            cancelAutoPlay();
        }
        player.playMusic(getCurrentMusic(), 5);
        if (result.isDataChanged()) {
            handleResult(result);
        }
    }

    /**
     * Unlike cancelAutoPlay, it closes the timer without a toast.
     */
    public void cancelSleepTimer() {
        if (sleepPending) {
            sleepPending = false;
            SleepTimer.getInstance().cancel();
        }
    }

    /**
     * Rejects null or id -1 with the empty-list toast. The flag flips in memory at once and the
     * method returns true; the database write and the queue copy happen later, on the executor.
     */
    public boolean toggleFavorite(Music music) {
        if (music == null || music.getId() == -1) {
            ToastUtil.show(context, R.string.list_is_empty);
            return false;
        }
        boolean isFavorite = !music.isFavorite();
        // 先更新内存状态，再异步写入数据库
        music.setFavorite(isFavorite);
        AppUtils.getExecutor().execute(() -> saveFavorite(isFavorite, music));
        return true;
    }

    /**
     * Passes position to queue.moveTo. When the current item changed, the new one loads with flag
     * 1 if the player still auto-plays, or flag 8 otherwise, and playback stops once the queue
     * holds no items.
     */
    public void removeMusicAt(int position) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "removeMusic:position=" + position);
        }
        PlayerQueue.QueueResult result = queue.moveTo(position);
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelAutoPlay();
            player.playMusic(getCurrentMusic(), isPlaying() ? 1 : 8);
            if (queue.getItemCount() == 0) {
                stopPlayback();
            }
        }
        handleResult(result);
    }

    /**
     * Edits the queue's own items in place. Listeners get a music-changed call only when the
     * current song's flag differs, and list screens refresh every time.
     */
    public void setFavoriteForAll(boolean isFavorite) {
        List<Music> musics = queue.getItems();
        boolean update = getCurrentMusic().isFavorite() != isFavorite;
        for (Music next : musics) {
            if (next.isFavorite() != isFavorite) {
                next.setFavorite(isFavorite);
            }
        }
        if (update) {
            notifyMusicChanged(getCurrentMusic());
        }
        notifyPlaylistChanged();
    }

    /**
     * Finds the song's index in the queue with MusicUtils.indexOf and removes by that position on
     * the main thread.
     */
    public void removeMusic(final Music music) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "removeMusic:music=" + music.getPath());
        }
        if (!AppUtils.isMainThread()) {
            MainThreadExecutor.getInstance().post(() -> removeMusicAsync(music));
        } else {
            removeMusicAt(MusicUtils.indexOf(queue.getItems(), music));
        }
    }

    public void removeMusics(final List<Music> list) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "removeMusic:musics=" + ListUtils.size(list));
        }
        if (AppUtils.isMainThread()) {
            // Same flow as checkMusics, but without the toast, and isPlaying is read after the
            // removal.
            PlayerQueue.QueueResult result = queue.processListed(list);
            if (result.isDataChanged()) {
                clearPreviousFlag();
                cancelAutoPlay();
                player.playMusic(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            if (!result.isQueueChanged()) {
                notifyPlaylistChanged();
            }
        } else {
            MainThreadExecutor.getInstance().post(() -> removeMusicsAsync(list));
        }
    }

    /**
     * 当前模式
     */
    public PlayQueue<Music> getPlayMode() {
        return queue.getListener();
    }

    public void removeListener(MusicListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 获取当前歌曲
     *
     * @return Music
     */
    public Music getCurrentMusic() {
        // Never returns null: an empty queue yields Music.empty().
        Music item = queue.getCurrentItem();
        return item == null ? Music.empty() : item;
    }

    public void removeMusicInFolder(String folderPath) {
        removeMusicInFolders(ListUtils.singletonList(folderPath));
    }

    /**
     * @return 队列中的当前音乐列表
     */
    public List<Music> getMusicListCopy(boolean shallowCopy) {
        // With true, it returns the list object from queue.getItems itself; with false, it wraps
        // that list in a new ArrayList.
        if (shallowCopy)
            return queue.getItems();
        return new ArrayList<>(queue.getItems());
    }

    /**
     * Removes every queue entry whose folder is listed, following the same playback and refresh
     * rules as removeMusics.
     */
    public void removeMusicInFolders(final List<String> folderPaths) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "removeMusicInFolders");
        }
        if (AppUtils.isMainThread()) {
            PlayerQueue.QueueResult result = queue.processMatching((music, index) -> matchesFolderFilter(folderPaths, music, index));
            if (result.isDataChanged()) {
                clearPreviousFlag();
                cancelAutoPlay();
                player.playMusic(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            if (!result.isQueueChanged()) {
                notifyPlaylistChanged();
            }
        } else {
            MainThreadExecutor.getInstance().post(() -> removeInFoldersAsync(folderPaths));
        }
    }

    @Override
    public void onMusicSwitched(Music music) {
        eventSink.setPlayingMusic(music, player.getDuration());
    }

    public int getPlayIndex() {
        return queue.getCursor();
    }

    @Override
    public void onPlayingChanged(final boolean playing) {
        // Visualizer capture follows the playing argument, while the screen lock reads isPlaying
        // from the player; the play-state broadcast and the notification update come last.
        if (AppUtils.isMainThread()) {
            VisualizerHelper.setCaptureAllowed(playing);
            for (MusicListener listener : listeners) {
                listener.onPlayingChanged(playing);
            }
            updateWidget();
            ScreenOnLockManager.getInstance().setLockOnScreenOn(AudioController.getInstance().isPlaying());
            Music music = getCurrentMusic();
            broadcastPlayStateChanged(music, playing);
            updateNotification(music);
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onPlayingChanged(playing);
                }
            });
        }
    }

    public int getPosition() {
        return player.getSafePosition();
    }

    public void seekAfterReady() {
        // Queues seekToCurrent on the player's executor, so it runs after any work already queued
        // there.
        player.runOnExecutor(this::seekToCurrent);
    }

    /**
     * Order matters: a completion without error clears previousPending, an armed sleep timer then
     * consumes the completion, and only after that is the next track scheduled or the error
     * handled.
     */
    @Override
    public void onPlayComplete(CompleteInfo info) {
        if (AppLog.enabled)
            Log.e(AudioController.class.getSimpleName(), "onCompleted:" + info.toString());
        if (!info.hasError()) {
            clearPreviousFlag();
        }
        // A pending sleep timer consumes this completion and ends here, before any advance or
        // retry is scheduled; its end action then runs.
        if (sleepPending) {
            sleepPending = false;
            SleepTimer.getInstance().fire();
            return;
        }
        if (!info.hasError()) {
            Runnable runnable = this::advanceAfterError;
            // Automatic completions wait 1000 ms under TAG_PLAY_NEXT, so a skip or queue edit
            // within that second cancels them through cancelAutoPlay. Other completions advance at
            // once.
            if (info.isAutoNext()) {
                DebugLog.postDelayed("TAG_PLAY_NEXT", runnable, 1000);
            } else {
                runnable.run();
            }
        } else {
            Music music = info.getMusic();
            // A song without a title gets no toast. Errors 2 and 1 each pick their own message,
            // and any other code uses the generic one.
            if (!TextUtils.isEmpty(music.getTitle())) {
                String message;
                if (info.getError() == 2) { // 格式不正确
                    message = context.getString(R.string.invalid_music_format, music.getTitle());
                } else if (info.getError() == 1) { // 文件不存在
                    message = context.getString(R.string.invalid_music_not_exists, music.getTitle());
                } else {
                    message = context.getString(R.string.invalid_music, music.getTitle());
                }
                ToastUtil.show(context, message);
            }
            // A retry happens only if the failing song was playing, after 2000 ms under the same
            // cancellable tag.
            if (info.isWasPlaying()) {
                DebugLog.postDelayed("TAG_PLAY_NEXT", new Runnable() {
                    @Override
                    public void run() {
                        // Error 3 reloads the same item with flag 5 instead of moving.
                        if (info.getError() == 3) {
                            player.playMusic(getCurrentMusic(), 5);
                            return;
                        }
                        PlayerQueue.QueueResult nextResult;
                        if (previousPending) {
                            nextResult = queue.moveToPrevious();
                        } else {
                            nextResult = queue.moveToNext(true);
                        }
                        if (AppLog.enabled)
                            Log.e("AudioController", "onError:" + nextResult.toString());
                        Music currentMusic = getCurrentMusic();
                        // A successful move is not enough. If the item now under the cursor still
                        // equals the failing song by StringUtil.isEqual, it is loaded with flag 12
                        // instead of 5 and the result is rebuilt with false as its second value.
                        if (nextResult.isSucceed() && !StringUtil.isEqual(currentMusic, music)) {
                            player.playMusic(currentMusic, 5);
                        } else {
                            player.playMusic(currentMusic, 12);
                            nextResult = PlayerQueue.QueueResult.create(nextResult.isDataChanged(), false);
                        }
                        handleResult(nextResult);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Returns the live listener list, not a copy.
     */
    public List<MusicListener> getListeners() {
        return listeners;
    }

    public void releaseHelper() {
        stateStore.release();
    }

    @Override
    public void onProgress(final int position, final int duration) {
        // Runs once per progress tick, forwarding the position to listeners, the play-count
        // tracker, the media session and RenreVikManager on the main thread.
        if (AppUtils.isMainThread()) {
            for (MusicListener listener : listeners) {
                listener.updateProgress(position);
            }
            eventSink.onProgress(position, duration);
            MediaSessionManager.getInstance().setPosition(position);
            RenreVikManager.getInstance().setPosition(position);
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onProgress(position, duration);
                }
            });
        }
    }

    public float getPitch() {
        return player.getPitch();
    }

    public void seekTo(int newPosition, boolean force) {
        if (AppLog.enabled) {
            Log.e("tester", "seek :" + newPosition);
        }
        player.seekTo(newPosition, force);
    }

    public int getQueueCount() {
        return queue.getItemCount();
    }

    /**
     * Clamps only at the bottom. Example: position 3000 with delta -5000 gives -2000, which is
     * sent as 0; no upper bound is applied here.
     */
    public void seekBy(int delta, boolean force) {
        int position = player.getSafePosition() + delta;
        if (position < 0)
            position = 0;
        if (AppLog.enabled) {
            Log.e("tester", "seekBy :" + position);
        }
        player.seekTo(position, force);
    }

    public float getSpeed() {
        return player.getSpeed();
    }

    /**
     * With the replay-song preference, flag 2 is cleared and flag 4 set through setFlag with 1;
     * without flag 2, flag 4 is simply added. The song is added to the queue once, and the current
     * item is then loaded with the final flags even if the cursor did not move.
     */
    public void playMusicWithMode(Music music, int modeFlags) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "appendMusic1");
        }
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (FlagUtils.hasFlag(modeFlags, 2)) {
                modeFlags = FlagUtils.clearFlag(modeFlags, 2);
                modeFlags = FlagUtils.setFlag(modeFlags, 4, 1);
            } else {
                modeFlags = FlagUtils.setFlag(modeFlags, 4);
            }
        }
        PlayerQueue.QueueResult result = queue.addUnique(music.copyToQueue());
        if (result.isDataChanged()) {
            clearPreviousFlag();
            cancelAutoPlay();
        }
        player.playMusic(getCurrentMusic(), modeFlags);
        handleResult(result);
    }

    /**
     * The toast is built from the old and the new mode, so it must come before setListener. The
     * mode is then saved and the icons refreshed.
     */
    public void setPlayMode(PlayQueue<Music> nextMode) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "setAudioMode");
        }
        ToastUtil.show(context, PlayModeHelper.getModeTitle(queue.getListener(), nextMode));
        queue.setListener(nextMode);
        PlayModeHelper.saveMode(nextMode);
        refreshState();
    }

    public boolean isPlaying() {
        // Every caller here treats the player's auto-play state as the playing state.
        return player.isAutoPlay();
    }

    /**
     * Passes mode to player.setPlayMode, then tells listeners with an AudioEffectChangedEvent.
     */
    public void setAudioEffect(int mode) {
        player.setPlayMode(mode);
        dispatchEvent(new AudioEffectChangedEvent());
    }

    public void setEffectEnabled(boolean isEffectEnabled) {
        player.setRepeatMode(isEffectEnabled);
    }

    public void playFromSet(MusicSet musicSet, Music music) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "setMusic4");
        }
        // Loads the set on a background executor, then plays with flag 1 for the reason given at
        // setMusicFromSet.
        AppUtils.getExecutor().execute(() -> setMusicFromSet(musicSet, music));
    }

    public void playMusicList(MusicSet musicSet, List<Music> musicList, Music music, int mode) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "setMusic5");
        }
        // A null list means BackgroundTasks loads the set first; otherwise the given list is used,
        // with mode as the flags.
        if (musicList == null)
            BackgroundTasks.execute(() -> setMusicFromSetAt(musicSet, music, mode));
        else
            playMusic(musicList, music, mode);
    }

    public void playList(List<Music> list, int position) {
        // Flag 2 is the toggle flag described at setMusicFromSet.
        playListWithFlags(list, position, 2);
    }

    public void playListWithFlags(List<Music> list, int position, int flags) {
        playListInternal(list, position, flags, null);
    }

    /**
     * A null list replays position within the current queue; otherwise the list replaces the
     * queue, with position as the cursor. resultListener, if given, runs after handleResult.
     */
    public void playListInternal(List<Music> list, int position, int flags, Predicate<PlayerQueue.QueueResult> resultListener) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "setMusic index :" + position);
        }
        if (!AppUtils.isMainThread()) {
            // Copied because flags is reassigned below and a lambda may capture only effectively
            // final locals. The replay-song rewrite then happens once, on the main thread.
            int postedFlags = flags;
            MainThreadExecutor.getInstance().post(() -> setListAsync(list, position, postedFlags, resultListener));
        } else {
            if (MusicPreferences.getInstance().isReplaySong()) {
                if (FlagUtils.hasFlag(flags, 2)) {
                    flags = FlagUtils.clearFlag(flags, 2);
                    flags = FlagUtils.setFlag(flags, 4, 1);
                } else {
                    flags = FlagUtils.setFlag(flags, 4);
                }
            }

            PlayerQueue.QueueResult result;
            if (list == null) {
                result = queue.playAt(position);
            } else {
                result = queue.replaceItems(list, position);
            }
            if (result.isDataChanged()) {
                clearPreviousFlag();
                cancelAutoPlay();
                player.playMusic(getCurrentMusic(), flags);
            }
            handleResult(result);
            if (resultListener != null) {
                resultListener.test(result);
            }
        }
    }

    public void playMusicInList(List<Music> musicList, Music music) {
        playMusic(musicList, music, 2);
    }

    public void playMusic(List<Music> list, Music music, int i) {
        if (AppLog.enabled) {
            Log.d(AudioController.class.getSimpleName(), "setMusic2");
        }
        // The index comes from list, or from the queue when list is null. Off the main thread with
        // a null list, the call is reposted so the queue is read on the main thread.
        if (AppUtils.isMainThread() || list != null) {
            int index = list == null ? MusicUtils.indexOf(queue.getItems(), music) : MusicUtils.indexOf(list, music);
            playListInternal(list, index, i, null);
            return;
        }
        MainThreadExecutor.getInstance().post(() -> setMusicInListAt(list, music, i));
    }

    /**
     * persist also saves the value to preferences. The event carries both channels, the other one
     * read back from the player.
     */
    public void setPitch(float pitch, boolean persist) {
        player.setPitch(pitch);
        if (persist) {
            MusicPreferences.getInstance().setPlayPitch(pitch);
        }
        dispatchEvent(new VolumeUtils.VolumeChangeEvent(VolumeUtils.left(pitch), VolumeUtils.right(getSpeed()), 1));
    }

    public void setVolumeFade(boolean enabled) {
        player.setVolumeFade(enabled);
    }

    public void enableSleepTimer() {
        sleepPending = true;
    }

    /**
     * Mirrors setPitch: the event carries the player's pitch and the new speed, with code 2.
     */
    public void setSpeed(float speed, boolean persist) {
        player.setSpeed(speed);
        if (persist) {
            MusicPreferences.getInstance().setPlaySpeed(speed);
        }
        dispatchEvent(new VolumeUtils.VolumeChangeEvent(VolumeUtils.left(getPitch()), VolumeUtils.right(speed), 2));
    }

    public void setEqualizerGain(float left, float right) {
        setEqualizerGainWithFlag(left, right, false);
    }

    /**
     * startAudio is passed to applyAudioEffect; setEqualizerGain passes false.
     */
    public void setEqualizerGainWithFlag(float left, float right, boolean startAudio) {
        player.applyAudioEffect(new EqualizerEffect(left, right), startAudio);
    }

    /**
     * The predicate receives the player's PlayerVolume; startAudio is passed through.
     */
    public void setEqualizerCallback(Predicate<PlayerVolume> predicate, boolean startAudio) {
        player.applyAudioEffect(predicate, startAudio);
    }

    /**
     * A non-empty list is shuffled and played at once. Otherwise a null set does nothing, and a
     * set is loaded in the background, replaced by the default set when it is empty and its id is
     * not -1, and shuffled on the main thread.
     */
    public void playMusicSetOrList(final MusicSet musicSet, final List<Music> list) {
        if (ListUtils.size(list) == 0) {
            if (musicSet == null) {
                return;
            }
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    List<Music> musics = resolveMusicList(musicSet);
                    if (ListUtils.size(musics) == 0 && musicSet.getId() != -1) {
                        musics = resolveMusicList(MusicSet.createDefault());
                    }
                    List<Music> displayedMusics = musics;
                    MainThreadExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            shuffleAndPlay(displayedMusics);
                        }
                    });
                }
            });
        } else {
            shuffleAndPlay(list);
        }
    }

    public void stopPlayback() {
        // Stops without a fade.
        stop(false);
    }
}
