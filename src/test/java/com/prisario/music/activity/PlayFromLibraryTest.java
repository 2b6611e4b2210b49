/*
 * Follows one song from the library list to the playback service and the media session. Two songs
 * are installed in a fresh folder, the home grid's first cell opens the library, and a tap on the
 * Morning row must start playback on the shared AudioController. Robolectric only records service
 * starts, so the recorded start is built and run by hand. Its notification, foreground state and
 * the MediaSessionManager session are then checked against Morning.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.util.List;

import media.plus.music.musicplayer.R;
import music.controller.AudioController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import testutil.Device;
import widget.MediaSessionManager;

/**
 * Playing from the library: a tap on a scanned song in the library's song list plays it, and the
 * player service shows it in its notification and the media session.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFromLibraryTest {

    @Test
    public void tapOnAScannedSongPlaysIt() throws Exception {
        File dir = Device.install();
        Device.addSong(dir, 11, "Morning", "Ann", "First", "Pop", 180000);
        Device.addSong(dir, 12, "Evening", "Ann", "First", "Pop", 200000);
        MainActivity main = Device.start();

        ((GridView) main.findViewById(R.id.main_info_grid)).getChildAt(0).performClick();
        Intent library = Shadows.shadowOf(main).getNextStartedActivity();
        // The default of 0 makes a missing extra fail, since only -1 passes.
        assertEquals(-1, library.getIntExtra("KEY_MUSIC_SET", 0));
        ActivityAlbum album = Robolectric.buildActivity(ActivityAlbum.class, library).setup().get();
        // The idle lets the library list fill before its rows are read.
        Device.idle(500);
        RecyclerView songs = album.findViewById(R.id.recyclerview);
        // Only rows the RecyclerView has laid out are its children, so Morning must be on screen;
        // with no break, every visible row showing Morning is clicked.
        for (int i = 0; i < songs.getChildCount(); i++) {
            if (Device.texts(songs.getChildAt(i)).contains("Morning")) {
                songs.getChildAt(i).performClick();
            }
        }
        // This longer idle gives playback time to move, which the position > 0 check below relies
        // on.
        Device.idle(1500);

        AudioController player = AudioController.getInstance();
        assertTrue(player.isPlaying());
        assertEquals("Morning", player.getCurrentMusic().getTitle());
        assertTrue(String.valueOf(player.getPosition()), player.getPosition() > 0);

        // The tap's service start is taken from the application's shadow and must target
        // MusicPlayService.
        Intent start = Shadows.shadowOf(album.getApplication()).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, and the idle after it lets the
        // service post its notification.
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class, start).create().startCommand(0, 1).get();
        Device.idle(500);
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(notifications).getAllNotifications();
        // Exactly one notification is expected, so a second posting fails the test as surely as a
        // wrong title would.
        assertEquals(1, posted.size());
        assertEquals("Morning", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // This checks that the service went foreground with the notification it posted.
        assertTrue(Shadows.shadowOf(service).isLastForegroundNotificationAttached());

        // The session comes from the MediaSessionManager singleton, and it must be active while
        // playing.
        MediaSessionCompat session = MediaSessionManager.getInstance().getSession();
        assertTrue(session.isActive());
        // The host's framework session keeps no metadata for controllers; the compat session's own
        // record of what it published is read instead.
        MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
        assertEquals("Morning", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // Playback state, unlike metadata, can be read through the session's own controller.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getController().getPlaybackState().getState());
    }
}
