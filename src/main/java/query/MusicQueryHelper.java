package query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import app.database.PlaylistDatabase;
import common.AppLog;
import common.FileUtil;

/**
 * Reads single songs from MediaStore into the library.
 */
public class MusicQueryHelper {
    private static final MusicQueryHelper INSTANCE = new MusicQueryHelper();

    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED};

    public static MusicQueryHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The song of a MediaStore audio Uri (as the media scanner returns it), stored in the library
     * so it has its id there; null when MediaStore has no such song. Blocks; call off the main
     * thread.
     */
    public Music queryMusic(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, COLUMNS, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getString(1) == null) {
                return null;
            }
            Music music = new Music();
            String path = cursor.getString(1);
            music.setMediaId(cursor.getLong(0));
            music.setPath(path);
            String title = cursor.getString(2);
            music.setTitle(TextUtils.isEmpty(title) ? FileUtil.getBaseName(path) : title);
            music.setArtist(cursor.getString(3));
            music.setAlbum(cursor.getString(4));
            music.setAlbumId(cursor.getLong(5));
            music.setYear(cursor.getInt(6));
            music.setTrack(cursor.getInt(7) % 1000);
            music.setDuration(cursor.getInt(8));
            music.setSize(cursor.getLong(9));
            music.setDateAdded(cursor.getLong(10) * 1000L);
            music.setDateModified(cursor.getLong(11) * 1000L);
            return PlaylistDatabase.getInstance().insertMusic(music) == -1 ? null : music;
        } catch (RuntimeException e) {
            AppLog.error("MusicQueryHelper", e);
            return null;
        }
    }
}
