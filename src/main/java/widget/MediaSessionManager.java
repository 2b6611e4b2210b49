/*
 * Singleton that owns one MediaSessionCompat, created lazily by ensureSession, forwards its
 * transport callbacks to AudioController, and publishes track metadata and playback state. While a
 * car Bluetooth link is flagged and lyrics are enabled, it requests lyrics for the current track
 * and swaps the session title for the lyric line at the current position, going back to the track
 * title when paused or no line matches. The state field gates every session write, and deactivate
 * returns it to 0 so that a later ensureSession builds a fresh session.
 */
package widget;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;

import app.lyric.LyricHelper;
import app.lyric.LyricLoadListener;
import app.lyric.LyricRequest;
import app.util.MusicPreferences;

import lrc.LyricInfo;

import music.controller.AudioController;

import java.lang.ref.SoftReference;

import image.ImageLimits;

import media.plus.music.musicplayer.R;

import common.AppContext;
import common.AppLog;
import utils.CacheStore;

public class MediaSessionManager implements LyricLoadListener {
    private static volatile MediaSessionManager instance;

    private MediaSessionCompat session;
    private int state;// 0=inactive, 1=active, 2=failed
    /**
     * Last position passed to setPosition; setPlaying reuses it.
     */
    private long position;
    /**
     * The default cover is held softly, so memory pressure can free it and getDefaultCover decodes
     * it again.
     */
    private SoftReference<Bitmap> artCache;
    private boolean carConnected = false;
    /**
     * The track whose lyrics are wanted; lyric results for any other request are dropped.
     */
    private LyricRequest currentItem;
    private LyricInfo lyricInfo;
    /**
     * A PlaybackStateCompat state, 0 until setPlaying is first called.
     */
    private int playState;
    /**
     * elapsedRealtime at the latest connect call, or 0 after a disconnect.
     */
    private long carConnectedTime;
    private boolean lyricsEnabled;

    private MediaSessionManager() {
        // Read once here with a default of true; setLyricsEnabled changes it afterwards.
        lyricsEnabled = MusicPreferences.getInstance().getBoolean("bluetooth_lyric", true);
    }

    /**
     * Each handler forwards to AudioController, so external controllers drive the same player as
     * the app.
     */
    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            if (AppLog.debug) {
                AppLog.info("MediaSessionCompat", "onPlay :");
            }
            AudioController.getInstance().play();
        }

        @Override
        public void onPause() {
            AudioController.getInstance().pause();
        }

        @Override
        public void onSkipToNext() {
            AudioController.getInstance().playNext();
        }


        @Override
        public void onSkipToPrevious() {
            AudioController.getInstance().previous();
        }

        @Override
        public void onSeekTo(long pos) {
            AudioController.getInstance().seekTo((int) pos, false);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            Application application = AppContext.getInstance().getApplication();
            if (application != null) {
                MediaButtonReceiver.handleMediaButton(application, mediaButtonEvent);
            }
            // Returns true even when no application is available, so the event counts as handled
            // either way.
            return true;
        }
    };

    private final MediaMetadataCompat.Builder metadataBuilder;
    private final PlaybackStateCompat.Builder stateBuilder;


    /**
     * Double-checked creation under the class lock. If no application exists it returns with state
     * still 0, so a later call retries; an exception sets state 2, and since only state 0 builds,
     * no later call tries again.
     */
    private void ensureSession() {
        if (state == 0) {
            synchronized (MediaSessionManager.class) {
                if (state == 0) {
                    try {
                        Application application = AppContext.getInstance().getApplication();
                        if (application == null) {
                            return;
                        }
                        ComponentName mediaButtonReceiver = new ComponentName(application, MediaButtonReceiver.class);

                        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        intent.setComponent(mediaButtonReceiver);

                        PendingIntent mediaButtonIntent = PendingIntent.getBroadcast(application, 0, intent, CacheStore.getPendingFlags());
                        session = new MediaSessionCompat(application, application.getPackageName() + ".MUSIC", mediaButtonReceiver, mediaButtonIntent);
                        session.setCallback(callback);
                        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                        state = 1;
                    } catch (Exception e) {
                        state = 2;
                    }
                }
            }
        }
    }

    /**
     * Double-checked locking on the volatile instance, so at most one manager is built.
     */
    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reuses the cached cover unless it was freed or recycled, then decodes the drawable and
     * caches it again.
     */
    private Bitmap getDefaultCover() {
        Bitmap bitmap = artCache == null ? null : artCache.get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getApplication().getResources(), R.drawable.notify_default_album);
            artCache = new SoftReference<>(bitmap);
        }
        return bitmap;
    }

    {
        // Runs before the constructor body; the allowed actions are set once here, and later calls
        // only change the state and position.
        metadataBuilder = new MediaMetadataCompat.Builder();
        stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);

    }


    /**
     * Returns true only when it pushed a title, which also pushes playback state, so callers push
     * the state themselves on false. It acts when the line index for pos differs from the stored
     * one or force is set: if the stored index is 3 and pos maps to 3 again, nothing is sent
     * unless forced.
     */
    private boolean syncState(int pos, int state, boolean force) {
        if (!lyricsEnabled || !carConnected) {
            return false;
        }
        if (this.state == 1 && lyricInfo != null && currentItem != null) {
            int index = lyricInfo.findLineIndex(pos);
            if (force || lyricInfo.getIndex() != index) {
                lyricInfo.setIndex(index);
                String text;
                // lyricsEnabled and carConnected are already true here; the deciding tests are a
                // matched line and the playing state.
                if (lyricsEnabled && carConnected && index != -1 && state == PlaybackStateCompat.STATE_PLAYING) {
                    text = lyricInfo.getLine(index).getText();
                } else {
                    text = currentItem.getMusicTitle();
                }
                updateTitle(text);
                return true;
            }
        }
        return false;
    }

    /**
     * Also resends the playback state; any failure is logged and otherwise ignored.
     */
    private void updateTitle(String title) {
        try {
            if (state == 1) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                session.setMetadata(metadataBuilder.build());
                // With speed 0, controllers do not advance the position on their own, so it moves
                // only when setPosition is called.
                stateBuilder.setState(playState, position, 0, System.currentTimeMillis());
                session.setPlaybackState(stateBuilder.build());
            }
        } catch (Exception e) {
            AppLog.error(MediaSessionManager.class.getSimpleName(), e);
        }
    }

    private void updatePlaybackState() {
        try {
            if (state == 1) {
                stateBuilder.setState(playState, position, 0, System.currentTimeMillis());
                session.setPlaybackState(stateBuilder.build());
            }
        } catch (Exception e) {
            AppLog.error(MediaSessionManager.class.getSimpleName(), e);
        }
    }

    @Override
    public boolean shouldLoad(LyricRequest request) {
        // True only for the request matching the current track.
        return request.equals(currentItem);
    }

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public void onLoadStart(LyricRequest request) {

    }

    @Override
    public void onLyricResult(LyricRequest request, LyricInfo lyric) {
        // Results that arrive after a track change are ignored; a matching one forces a title push
        // at the stored position.
        if (request.equals(currentItem)) {
            lyricInfo = lyric;
            syncState((int) position, playState, true);
        }
    }

    /**
     * Can return null if the session could not be created.
     */
    public MediaSessionCompat getSession() {
        ensureSession();
        return session;
    }

    /**
     * With auto start off and a car connected, controls show only after 2000 ms: connected at
     * 10000 ms elapsed, a call at 11500 gives false and one at 12100 gives true.
     */
    public boolean canShowControls() {
        if (MusicPreferences.getInstance().isBluetoothAutoStart()) {
            return true;
        }
        if (!carConnected) {
            return true;
        } else {
            return SystemClock.elapsedRealtime() - carConnectedTime > 2000;
        }
    }

    public boolean isActive() {
        return state == 1;
    }

    public void setCarBluetoothConnected(boolean connected) {
        AppLog.info(MediaSessionManager.class.getSimpleName(), "setCarBluetoothConnected:" + connected);
        // The time is updated on every call, so a repeated true restarts the 2000 ms wait even
        // though the flag does not change.
        carConnectedTime = connected ? SystemClock.elapsedRealtime() : 0;
        if (carConnected != connected) {
            carConnected = connected;
            // Connecting with lyrics enabled asks for lyrics; a disconnect, or lyrics off, puts
            // the plain track title back.
            if (lyricsEnabled && connected) {
                if (currentItem != null) {
                    LyricHelper.requestLyric(currentItem, this);
                }
            } else {
                if (currentItem != null) {
                    updateTitle(currentItem.getMusicTitle());
                }
            }
        }
    }

    /**
     * Not stored here, and it runs even when the value does not change.
     */
    public void setLyricsEnabled(boolean enable) {
        lyricsEnabled = enable;
        if (lyricsEnabled && carConnected) {
            if (currentItem != null) {
                LyricHelper.requestLyric(currentItem, this);
            }
        } else {
            if (currentItem != null) {
                updateTitle(currentItem.getMusicTitle());
            }
        }
    }

    /**
     * Covers wider or taller than ImageLimits.MAX_SIZE are replaced by null rather than scaled
     * down.
     */
    public void updateMetadata(Music music, Bitmap bitmap) {
        ensureSession();
        if (state == 1) {
            try {
                if (bitmap == null) {
                    bitmap = getDefaultCover();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (bitmap.getWidth() > ImageLimits.MAX_SIZE || bitmap.getHeight() > ImageLimits.MAX_SIZE) {
                        bitmap = null;
                    }
                }
                // The builder is reused across calls, so every key set here overwrites the
                // previous track's value.
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.getArtist())
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, music.getAlbum())
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, music.getDuration())
                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, music.getGenre())
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);

                session.setMetadata(metadataBuilder.build());
                if (AppLog.debug) Log.e("MediaSessionManager", "setRemote");
            } catch (Exception e) {
                AppLog.error(MediaSessionManager.class.getName(), e);
            }
            // Runs even if the metadata push threw. Lyrics are requested only on a track change,
            // and lyricInfo is cleared first so syncState cannot show lines from the previous
            // track.
            LyricRequest request = new LyricRequest(music);
            if (!request.equals(currentItem)) {
                currentItem = request;
                lyricInfo = null;
                if (carConnected && lyricsEnabled) {
                    LyricHelper.requestLyric(request, this);
                }
            }
        }
    }

    /**
     * Non-forced sync, so a title goes out only when the lyric line changes and otherwise only the
     * playback state is sent.
     */
    public void setPosition(long position) {
        this.position = position;
        if (!syncState((int) position, playState, false)) {
            updatePlaybackState();
        }
    }

    /**
     * playState is set before ensureSession, and the sync is forced so that pausing switches the
     * title from a lyric line back to the track title.
     */
    public void setPlaying(boolean playing) {
        playState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        ensureSession();
        if (!syncState((int) position, playState, true)) {
            updatePlaybackState();
        }
    }

    public void activate() {
        ensureSession();
        if (state == 1) {
            try {
                session.setActive(true);
            } catch (Exception e) {
                AppLog.error(MediaSessionManager.class.getName(), e);
            }
        }
    }

    /**
     * Releases the session and sets state to 0 even if release throws, so the next ensureSession
     * creates a new one; a session in state 2 is left alone.
     */
    public void deactivate() {
        if (state == 1) {
            try {
                session.setActive(false);
                session.release();
            } catch (Exception e) {
                AppLog.error(MediaSessionManager.class.getName(), e);
            } finally {
                state = 0;
            }
        }
    }

}
