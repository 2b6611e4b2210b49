/*
 * Points a MediaExtractor, MediaMetadataRetriever or MediaPlayer at a track's audio, and each
 * overload follows the same rule. The file path is used directly unless scoped storage is on, the
 * track came from MediaStore and its file cannot be read. In that case a content URI built from
 * the track's media id is tried first, and the path is the fallback if that call throws. The first
 * failure is only logged, while errors from the fallback path reach the caller.
 */
package app.util;

import android.content.ContentUris;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;

import common.AppContext;
import common.AppLog;
import common.ConfigUtils;

import lombok.SneakyThrows;

public class MediaSourceUtils {


    public static void setSource(MediaExtractor extractor, Music music) throws IOException {
        if (!ConfigUtils.useScopedStorage() || !music.isFromMediaStore() || new File(music.getPath()).canRead()) {
            extractor.setDataSource(music.getPath());
        } else {
            try {
                // The URI appends getMediaId to the external audio collection URI, so this attempt
                // depends on that id matching a MediaStore row.
                extractor.setDataSource(AppContext.getInstance().getContext(), ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMediaId()), null);
            } catch (Exception e) {
                AppLog.error("SoundPlayer", e);
                extractor.setDataSource(music.getPath());
            }
        }
    }


    public static void setSource(MediaMetadataRetriever metadataRetriever, Music music) {
        if (!ConfigUtils.useScopedStorage() || !music.isFromMediaStore() || new File(music.getPath()).canRead()) {
            metadataRetriever.setDataSource(music.getPath());
        } else {
            try {
                metadataRetriever.setDataSource(AppContext.getInstance().getContext(), ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMediaId()));
            } catch (Exception e) {
                AppLog.error("SoundPlayer", e);
                metadataRetriever.setDataSource(music.getPath());
            }
        }
    }


    /**
     * Lombok's SneakyThrows lets the checked IOException from setDataSource escape without a
     * throws clause.
     */
    @SneakyThrows
    public static void setSource(MediaPlayer mediaPlayer, Music music) {
        if (!ConfigUtils.useScopedStorage() || !music.isFromMediaStore() || new File(music.getPath()).canRead()) {
            mediaPlayer.setDataSource(music.getPath());
        } else {
            try {
                mediaPlayer.setDataSource(AppContext.getInstance().getContext(), ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMediaId()));
            } catch (Exception e) {
                AppLog.error("SoundPlayer", e);
                mediaPlayer.setDataSource(music.getPath());
            }
        }
    }

}
