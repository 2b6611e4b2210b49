package files;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import app.dialog2.UriProvider;

/**
 * One song's file for an OperationRunner: the title is its path, the Uri its MediaStore audio row
 * (null for a song the scan did not read from MediaStore, which the runner then looks up by
 * path).
 */
public class MusicFileItem implements UriProvider {
    private final Music music;

    public MusicFileItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public String getTitle() {
        return music.getPath();
    }

    @Override
    public Uri getUri(int type) {
        if (!music.isFromMediaStore()) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMediaId());
    }
}
