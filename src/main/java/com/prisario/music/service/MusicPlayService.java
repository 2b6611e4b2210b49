/*
 * Keeps playback in the foreground with a media notification and mirrors the current song and
 * playing state into MediaSessionManager. sendAction is the entry point: on the main thread it
 * calls the running instance's handleAction directly, or starts the service while music plays, and
 * onStartCommand then posts the notification before it handles the action. As an AudioController
 * listener, the service rebuilds the notification on song, mode and queue changes. Covers load on
 * a worker thread and are used only if the same song is still current when loading ends. The
 * static service field marks the running instance from onCreate to onDestroy.
 */
package com.prisario.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.prisario.music.entity.Music;

import java.io.File;

import app.lrc.DeskLrcManager;
import app.util.AppUtils;
import app.util.MusicPreferences;

import common.AppContext;
import common.AppLog;
import common.ConfigUtils;
import common.MainThreadExecutor;

import listener.MusicListener;
import music.controller.AudioController;
import playmode.PlayModeHelper;
import skin.SkinConfig;
import utils.CacheStore;
import widget.MediaSessionManager;

import media.plus.music.musicplayer.R;

/**
 * The player service. Started by the first playback, it keeps the app in the foreground with the
 * media notification (title, artist, cover, previous/play/next, favourite, mode, or the unlock of
 * locked desktop lyrics) and feeds the media session with the current song and state. Paused,
 * the notification stays but can be swiped away, which ends the service.
 * <p>
 * Actions: ACTION_UPDATE_NOTIFICATION and ACTION_NOTIFICATION_STYLE redraw the notification (the
 * style follows the "old_notification" and "color_notification" settings), opraton_action_exit
 * stops the service, and the notification buttons send music_action_play_pause,
 * music_action_previous, music_action_next, music_action_pause, opraton_action_change_mode,
 * opraton_action_change_favourite and opraton_action_unlock_desk_lrc.
 */
public class MusicPlayService extends Service implements MusicListener {
    /**
     * Channel created in onCreate from API 26 and named in every notification built.
     */
    private static final String CHANNEL_ID = "music_play";
    /**
     * Used for startForeground and for the cancel in onDestroy, so each post replaces the previous
     * notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    /** The running service, from onCreate to onDestroy. */
    private static MusicPlayService service;

    /**
     * Song that cover belongs to; it lets onMusicChanged reuse a cover and lets a finished load
     * check that its song is still current.
     */
    private Music coverMusic;
    /**
     * Null until a cover has loaded, or when the song has none; buildNotification then draws the
     * default album image.
     */
    private Bitmap cover;

    /**
     * True from the service's creation to its end.
     */
    public static boolean isRunning() {
        return service != null;
    }

    /**
     * Sends an action to the service. A running service handles it at once, on the main thread;
     * one that is not running is started only while something plays, since otherwise there is no
     * notification to update or player to stop.
     */
    public static void sendAction(final Context context, final String action) {
        // Re-posts itself so that the service field and handleAction are only touched on the main
        // thread.
        if (!AppUtils.isMainThread()) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sendAction(context, action);
                }
            });
            return;
        }
        // A running service needs no intent; the action runs at once.
        if (service != null) {
            service.handleAction(action);
            return;
        }
        // Without playback a stopped service is not started for any action.
        if (!AudioController.getInstance().isPlaying()) {
            return;
        }
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        try {
            // The started service must call startForeground, which onStartCommand does first; a
            // refused start is logged and the action is dropped.
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            AppLog.error("MusicPlayService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so sendAction calls made during creation reach this instance.
        service = this;
        AppContext.getInstance().registerService(this);
        // Notification channels exist from API 26; low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_play),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Paired with removeListener in onDestroy.
        AudioController.getInstance().addListener(this);
        MediaSessionManager.getInstance().activate();
        MediaSessionManager.getInstance().setPlaying(AudioController.getInstance().isPlaying());
        // Posts the first notification with the current song and starts its cover load.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start must put the service in the foreground, even one that only ends it.
        showNotification();
        // A null intent is treated as having no action, so only the notification is refreshed.
        handleAction(intent == null ? null : intent.getAction());
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    private void handleAction(String action) {
        AudioController controller = AudioController.getInstance();
        if ("opraton_action_exit".equals(action)) {
            // Removes the notification before stopping; onDestroy cancels it again.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            stopSelf();
        } else if ("ACTION_UPDATE_NOTIFICATION".equals(action) || "ACTION_NOTIFICATION_STYLE".equals(action)) {
            showNotification();
        } else if ("music_action_pause".equals(action)) {
            controller.pause();
        } else if ("music_action_play_pause".equals(action)) {
            controller.togglePlayPause();
        } else if ("music_action_previous".equals(action)) {
            controller.previous();
        } else if ("music_action_next".equals(action)) {
            controller.playNext();
        } else if ("opraton_action_change_mode".equals(action)) {
            controller.setPlayMode(PlayModeHelper.nextMode());
        } else if ("opraton_action_change_favourite".equals(action)) {
            controller.toggleFavorite(controller.getCurrentMusic());
        } else if ("opraton_action_unlock_desk_lrc".equals(action)) {
            DeskLrcManager.getInstance().toggleDeskLrc();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so that cover loads still pending see a different service and drop their
        // result.
        service = null;
        AudioController.getInstance().removeListener(this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        AppContext.getInstance().unregisterService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts the notification: in the foreground while playing, detached (so it can be swiped
     * away) while paused.
     */
    private void showNotification() {
        try {
            // Each call replaces the notification under the same id; when paused, detaching ends
            // foreground state but leaves the notification, and because it is not ongoing a swipe
            // sends opraton_action_exit.
            startForeground(NOTIFICATION_ID, buildNotification());
            if (!AudioController.getInstance().isPlaying()) {
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            }
        } catch (Exception e) {
            AppLog.error("MusicPlayService", e);
        }
    }

    private Notification buildNotification() {
        // Reads the current song and state each time; the current song is used without a null
        // check.
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        Bitmap largeIcon = cover != null ? cover : drawableToBitmap(R.drawable.notify_default_album);
        // The delete intent stops the service when the notification is swiped away, which is only
        // possible while paused since ongoing follows playing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notify_small_icon)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setLargeIcon(largeIcon)
                .setContentIntent(PendingIntent.getActivity(this, 0, AppUtils.createLauncherIntent(this),
                        CacheStore.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT)))
                .setDeleteIntent(createActionIntent("opraton_action_exit"))
                .setOngoing(playing)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        boolean colored = MusicPreferences.getInstance().getBoolean("color_notification", false);
        // Computed from the cover, or from the default image when there is none.
        int color = coverColor(largeIcon);
        // The system media style is used where ConfigUtils allows it, unless the user chose the
        // old notification.
        boolean systemStyle = ConfigUtils.isNotificationStyleSupported()
                && !MusicPreferences.getInstance().getBoolean("old_notification", false);
        if (systemStyle) {
            // Action order matters: favourite is 0, previous 1, play/pause 2, next 3, and mode or
            // unlock 4.
            builder.addAction(music.isFavorite() ? R.drawable.notify_favourite_selected : R.drawable.notify_favourite,
                    getString(R.string.notify_action_favourite), createActionIntent("opraton_action_change_favourite"));
            builder.addAction(R.drawable.notify_previous, getString(R.string.notify_action_previous), createActionIntent("music_action_previous"));
            builder.addAction(playing ? R.drawable.notify_pause : R.drawable.notify_play,
                    getString(playing ? R.string.notify_action_pause : R.string.notify_action_play), createActionIntent("music_action_play_pause"));
            builder.addAction(R.drawable.notify_next, getString(R.string.notify_action_next), createActionIntent("music_action_next"));
            // Locked desktop lyrics take no touch, so while they show the fifth button (the last
            // one a media notification has room for) unlocks them instead of changing the mode.
            if (MusicPreferences.getInstance().isShowDesktopLyrics() && MusicPreferences.getInstance().isDeskLrcLock()) {
                builder.addAction(R.drawable.notify_unlock, getString(R.string.notify_action_unlock_lyrics),
                        createActionIntent("opraton_action_unlock_desk_lrc"));
            } else {
                builder.addAction(PlayModeHelper.getModeIcon(controller.getPlayMode()),
                        getString(PlayModeHelper.getModeTitle(controller.getPlayMode(), controller.getPlayMode())),
                        createActionIntent("opraton_action_change_mode"));
            }
            androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(1, 2, 3);
            MediaSessionCompat session = MediaSessionManager.getInstance().getSession();
            if (session != null) {
                // Linking the session token lets the system controls act on the media session.
                style.setMediaSession(session.getSessionToken());
            }
            builder.setStyle(style);
            if (colored) {
                builder.setColorized(true).setColor(color);
            }
        } else {
            // A background of 0 means no colour, and buildPlayerViews then leaves the layout's own
            // colours.
            RemoteViews views = buildPlayerViews(music, playing, largeIcon, colored ? color : 0);
            // The same views serve the collapsed and the expanded notification.
            builder.setCustomContentView(views).setCustomBigContentView(views);
        }
        return builder.build();
    }

    /**
     * The app's own notification layout; as in the media style, the mode button unlocks locked
     * desktop lyrics. With a background colour, the text turns white or black to stay readable on it.
     */
    private RemoteViews buildPlayerViews(Music music, boolean playing, Bitmap largeIcon, int background) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_player);
        views.setTextViewText(R.id.notify_title, music.getTitle());
        views.setTextViewText(R.id.notify_artist, music.getArtist());
        views.setImageViewBitmap(R.id.notify_cover, largeIcon);
        views.setImageViewResource(R.id.notify_play, playing ? R.drawable.notify_pause : R.drawable.notify_play);
        views.setImageViewResource(R.id.notify_favourite, music.isFavorite() ? R.drawable.notify_favourite_selected : R.drawable.notify_favourite);
        boolean lyricsLocked = MusicPreferences.getInstance().isShowDesktopLyrics() && MusicPreferences.getInstance().isDeskLrcLock();
        views.setImageViewResource(R.id.notify_mode, lyricsLocked ? R.drawable.notify_unlock : PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode()));
        views.setOnClickPendingIntent(R.id.notify_previous, createActionIntent("music_action_previous"));
        views.setOnClickPendingIntent(R.id.notify_play, createActionIntent("music_action_play_pause"));
        views.setOnClickPendingIntent(R.id.notify_next, createActionIntent("music_action_next"));
        views.setOnClickPendingIntent(R.id.notify_favourite, createActionIntent("opraton_action_change_favourite"));
        views.setOnClickPendingIntent(R.id.notify_mode, createActionIntent(lyricsLocked ? "opraton_action_unlock_desk_lrc" : "opraton_action_change_mode"));
        views.setOnClickPendingIntent(R.id.notify_close, createActionIntent("opraton_action_exit"));
        if (background != 0) {
            // A light background gets black text and a dark one white; a bright yellow such as
            // 0xFFFFCC00 has luminance above 0.5 and gets black.
            int textColor = ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE;
            // Calls setBackgroundColor on the root layout inside the notification.
            views.setInt(R.id.notify_layout, "setBackgroundColor", background);
            views.setTextColor(R.id.notify_title, textColor);
            views.setTextColor(R.id.notify_artist, textColor);
        }
        return views;
    }

    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction(action);
        // Each action gets its own request code, so every button keeps its own PendingIntent.
        return AppUtils.getServicePendingIntent(this, action.hashCode(), intent,
                CacheStore.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * The average colour of the cover, opaque.
     */
    private static int coverColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            // Used when there is no bitmap to sample.
            return Color.DKGRAY;
        }
        // Filtered scaling to one pixel blends the whole image into one colour; the OR forces it
        // opaque.
        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        return pixel.getPixel(0, 0) | 0xFF000000;
    }

    private Bitmap drawableToBitmap(int resId) {
        Drawable drawable = ContextCompat.getDrawable(this, resId);
        // The default cover is drawn at the platform's notification large-icon size; if the
        // drawable is missing, the bitmap stays transparent.
        int size = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * The song's cover: the picture the user set for it, else the one embedded in the file; null
     * without either. Blocking; runs on a worker thread.
     */
    private static Bitmap loadCover(Music music, int size) {
        try {
            String picture = music.getAlbumPic();
            // The user's picture, a file path, takes precedence over the embedded one.
            if (picture != null && new File(picture).isFile()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the size, so the sample size can be chosen before decoding
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picture, options);
                options.inSampleSize = sampleSize(options, size);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(picture, options);
            }
            if (music.getPath() != null && new File(music.getPath()).isFile()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(music.getPath());
                    byte[] data = retriever.getEmbeddedPicture();
                    if (data != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        options.inSampleSize = sampleSize(options, size);
                        options.inJustDecodeBounds = false;
                        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                } finally {
                    // Released in finally so the retriever is freed on both success and failure.
                    retriever.release();
                }
            }
        } catch (Exception e) {
            // Any failure gives null, and the default cover stays.
            AppLog.error("MusicPlayService", e);
        }
        return null;
    }

    private static int sampleSize(BitmapFactory.Options options, int size) {
        int sample = 1;
        // Halves while both sides would stay at least size. For 2000x1500 and size 256, sample 4
        // decodes 500x375, since 8 would give 250.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * A new song: its title goes to the notification at once, and its cover, once loaded, to the
     * notification and the media session.
     */
    @Override
    public void onMusicChanged(final Music music) {
        // Same id and same picture path (String.valueOf turns a null path into "null") means the
        // loaded cover is still right, so it is reused without reloading.
        if (coverMusic != null && coverMusic.getId() == music.getId()
                && String.valueOf(coverMusic.getAlbumPic()).equals(String.valueOf(music.getAlbumPic()))) {
            MediaSessionManager.getInstance().updateMetadata(music, cover);
            showNotification();
            return;
        }
        coverMusic = music;
        // Clears the old cover so the new song never shows the previous song's art.
        cover = null;
        MediaSessionManager.getInstance().updateMetadata(music, null);
        showNotification();
        // Loads at twice the large-icon size.
        final int size = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width) * 2;
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadCover(music, size);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Applies only while this service is still running, the song is unchanged
                        // and a picture was found; otherwise the default stays.
                        if (service == MusicPlayService.this && music == coverMusic && bitmap != null) {
                            cover = bitmap;
                            MediaSessionManager.getInstance().updateMetadata(music, bitmap);
                            showNotification();
                        }
                    }
                });
            }
        });
    }

    /**
     * The notification follows through ACTION_UPDATE_NOTIFICATION, which AudioController sends
     * right after telling its listeners.
     */
    @Override
    public void onPlayingChanged(boolean playing) {
        // Only the session follows here; the notification is rebuilt when
        // ACTION_UPDATE_NOTIFICATION arrives.
        MediaSessionManager.getInstance().setPlaying(playing);
    }

    @Override
    public void updateProgress(int progress) {
    }

    @Override
    public void updateModeIcon() {
        // Rebuilds the notification so the mode button shows the new mode.
        showNotification();
    }

    /**
     * The queue changed; the current song's favourite mark may have too.
     */
    @Override
    public void refresh() {
        showNotification();
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public void onSkinChanged(SkinConfig config) {
    }
}
