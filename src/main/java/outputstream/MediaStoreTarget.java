/*
 * Writes a Music item through the MediaStore. openStream inserts a pending audio row carrying the
 * track's metadata, stores its Uri in a field and returns a counting stream onto it. finishStream
 * closes that stream and then either deletes the row or publishes it with the counted size.
 * Because the Uri lives in the instance, openStream must be called before finishStream, and each
 * instance serves one write. The row's media id is copied onto the Music as soon as the insert
 * succeeds.
 */
package outputstream;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

import common.AppContext;
import common.AppLog;
import util.CloseUtils;
import common.FileUtil;

/**
 * An {@link OutputTarget} that writes to a MediaStore file, and handles
 * updating {@link Music#getSize()} with the length of the file written.
 */
public class MediaStoreTarget implements OutputTarget {

    private Uri uri;
    private Music music;
    private String mimeType;

    public MediaStoreTarget(Music music, String mimeType) {
        this.music = music;
        this.mimeType = mimeType;
    }

    @Override
    public OutputStream openStream() throws FileNotFoundException {
        Context context = AppContext.getInstance().getContext();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, music.getTitle());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(music.getPath()).getName());

        String relativePath = FileUtil.getRelativePath(music.getPath());
        // Compares references: when getRelativePath returns the very same path object, nothing is
        // inserted and null is returned, which OutputTarget allows.
        if(relativePath ==music.getPath()){
            return null;
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, music.getSize());
        values.put(MediaStore.Audio.Media.DURATION, music.getDuration());
        values.put(MediaStore.Audio.Media.ALBUM, music.getAlbum());
        values.put(MediaStore.Audio.Media.ARTIST, music.getArtist());
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        // MediaStore keeps its dates in seconds, the library in milliseconds.
        long dateAdded = music.getDateAdded() / 1000;
        values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, dateAdded);
        // The row expires one day after it was added unless finishStream clears the expiry. A
        // dateAdded of 5,000 ms becomes 5 s, so DATE_EXPIRES is 5 + 86,400 = 86,405.
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, dateAdded + DateUtils.DAY_IN_MILLIS / 1000);
        // Pending keeps the item hidden from other apps until finishStream sets the flag back to
        // 0.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        if (AppLog.debug) {
            Log.e("devuser", "createOutputStream :" + values.toString());
        }
        ContentResolver resolver = context.getContentResolver();
        uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            music.setMediaId(ContentUris.parseId(uri));
        }

        OutputStream stream = null;
        if (uri != null) {
            // Wrapped so finishStream can take the byte count as the new size.
            stream = new CountingOutputStream(resolver.openOutputStream(uri));
        }
        return stream;
    }

    @Override
    public void finishStream(OutputStream stream, boolean succeeded) {
        CloseUtils.close(stream);

        // With no inserted row, finishing only closes the stream.
        if (uri != null) {
            Context context = AppContext.getInstance().getContext();
            ContentResolver resolver = context.getContentResolver();

            if (!succeeded) {
                resolver.delete(uri, null, null);
            } else {

                // Only a stream from openStream is counted; any other stream leaves the existing
                // size in place.
                if (stream instanceof CountingOutputStream) {
                    long size = ((CountingOutputStream)stream).getCount();
                    music.setSize(size);
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.SIZE, music.getSize());
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);

                resolver.update(uri, values, null, null);
                music.setMediaId(ContentUris.parseId(uri));
            }
        }
    }

}
