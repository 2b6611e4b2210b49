/*
 * Writes a crash log as a text file under the public Documents directory, in the package name's
 * error folder, named "Crash_" plus a timestamp. Below Android 11 it creates and writes the file
 * directly. On newer versions it inserts a pending MediaStore Files row carrying the relative
 * path, size and times, streams the bytes into it, then clears the pending flag and the expiry. If
 * no relative path can be derived, or the insert returns no URI, the method returns without
 * writing. IO errors during the copy are only logged.
 */
package storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import common.AppLog;
import util.CloseUtils;
import app.common.DateFormatUtil;
import common.FileUtil;
import app.common.StringUtil;

public class CrashLogWriter {

    public static void saveCrashLog(Context context, String crashLog) {
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/"
                + context.getPackageName() + "/error/";
        long now = System.currentTimeMillis();
        // The timestamp is year, month, day, hour, minute and second joined by underscores. Two
        // crashes in the same second therefore get the same name.
        String fileName = "Crash_" + DateFormatUtil.format(now, "yyyy_MM_dd_HH_mm_ss");
        File file = new File(dir, fileName + ".txt");
        String path = file.getAbsolutePath();

        // Before Android 11 the file is written directly; afterwards it goes through MediaStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            FileUtil.createFile(path, true);
            CloseUtils.writeString(crashLog, file);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.TITLE, fileName);
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
        String relative = FileUtil.getRelativePath(path);
        // If getRelativePath returns the path unchanged, it is treated as having no relative form,
        // and nothing is written.
        if (StringUtil.isEqual(path, relative)) {
            return;
        }
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relative);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
        values.put(MediaStore.Files.FileColumns.SIZE, crashLog.length());
        // MediaStore date columns hold seconds, so the milliseconds are divided by 1000.
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, now / 1000);
        // 24L * 60 * 60 = 86,400 s. A pending entry left unfinished expires one day
        // after creation.
        values.put(MediaStore.Files.FileColumns.DATE_EXPIRES, now / 1000 + 24L * 60 * 60);
        // A pending entry stays hidden from other apps until the flag is cleared after writing.
        values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
        if (uri == null) {
            return;
        }

        OutputStream outputStream = null;
        ByteArrayInputStream inputStream = null;
        // The bytes use the platform default charset.
        byte[] bytes = crashLog.getBytes();
        try {
            outputStream = resolver.openOutputStream(uri);
            inputStream = new ByteArrayInputStream(bytes);
            CloseUtils.copyStream(inputStream, outputStream);
        } catch (IOException e) {
            AppLog.error("IOUtil", e);
        } finally {
            CloseUtils.close(inputStream);
            CloseUtils.close(outputStream);
        }

        // The values are cleared so the update touches only these two columns. Clearing the
        // pending flag publishes the entry, and nulling the expiry cancels the one-day deadline.
        values.clear();
        values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
        values.putNull(MediaStore.Files.FileColumns.DATE_EXPIRES);
        resolver.update(uri, values, null, null);
    }

}
