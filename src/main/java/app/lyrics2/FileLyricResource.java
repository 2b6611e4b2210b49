/*
 * Opens a lyric file by path as a reader in a fixed charset. The charset is either passed in or
 * detected from the file once, when the object is built. If the file exists but cannot be read
 * directly, its row is looked up in the external media store by path, and the content URI is
 * opened instead. When no row matches, or the file is readable or missing, a plain FileInputStream
 * is used.
 */
package app.lyrics2;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import common.AppContext;
import util.CloseUtils;
import app.lyric.LyricCharsetDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileLyricResource implements LyricResource {
    private final String charset;
    private final String path;

    public FileLyricResource(String path) {
        // Detection runs once, at construction, so every later open reuses this charset.
        this(path, LyricCharsetDetector.detectCharset(path));
    }

    public FileLyricResource(String path, String charset) {
        this.path = path;
        this.charset = charset;
    }

    @Override
    public BufferedReader open() throws FileNotFoundException, UnsupportedEncodingException {
        InputStream openInputStream;
        File file = new File(path);
        // A file that exists but cannot be read directly is opened through the media store
        if (file.exists() && !file.canRead()) {
            Application application = AppContext.getInstance().getApplication();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            Cursor cursor = null;
            try {
                // Only "_id" is fetched, and rows are matched by an exact "_data" value equal to
                // the path.
                cursor = application.getContentResolver().query(contentUri, new String[]{"_id"}, "_data=?", new String[]{path}, null);
                if (cursor.moveToFirst()) {
                    // The row id is appended to the files content URI to get a URI the content
                    // resolver can open.
                    openInputStream = application.getContentResolver().openInputStream(ContentUris.withAppendedId(contentUri, cursor.getInt(0)));
                    return new BufferedReader(new InputStreamReader(openInputStream, charset));
                }
            } finally {
                // The cursor is closed both after the reader is returned and when no row matched.
                CloseUtils.close(cursor);
            }
        }
        // A missing file also reaches this line, where FileInputStream throws
        // FileNotFoundException.
        openInputStream = new FileInputStream(file);
        return new BufferedReader(new InputStreamReader(openInputStream, charset));
    }
}
