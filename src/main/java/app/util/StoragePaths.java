/*
 * Chooses app directories by Android version and storage mode, and copies files into the lyrics
 * directory. resolveDir returns either the fixed AppPaths location or FileUtil's root path plus a
 * folder name. moveToAppStorage does nothing when the file already sits under the lyrics directory
 * or a file with the same name exists there, so an existing copy is never overwritten.
 */
package app.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

import common.FileUtil;
import util.CloseUtils;

public class StoragePaths {

    public static void moveToAppStorage(File file) {
        if (file.getAbsolutePath().startsWith(getLyricsDir())) return;
        File newFile = new File(getLyricsDir() + file.getName());
        if (newFile.exists()) return;
        FileUtil.createFile(newFile.getAbsolutePath(), false);
        CloseUtils.copyFile(file, newFile);
    }

    public static String getPicturesDir() {
        return resolveDir(AppPaths.imagesDir, Environment.DIRECTORY_PICTURES);
    }

    public static String resolveDir(String path, String type) {
        // && binds before ||, so below Android Q the fixed path is kept without an accessibility
        // check. From Q on, it is kept only under legacy storage when FileUtil reports it
        // accessible.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy() && FileUtil.isAccessible(path) ? path
                : FileUtil.getRootPath() + type + "/";
    }

    public static String getBackupsDir() {
        return resolveDir(AppPaths.backupsDir, "Backups");
    }


    public static String getClipsDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/Clips/";
    }

    public static String getDownloadsDir() {
        return resolveDir(AppPaths.downloadDir, "Downloads");
    }

    public static String getLyricsDir() {
        return resolveDir(AppPaths.lyricsDir, "Lyrics");
    }

    public static String getSkinsDir() {
        return resolveDir(AppPaths.skinDir, "Skins");
    }
}
