package common;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Path and file helpers. Paths use '/' as separator; a null path is treated as missing.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The external storage root, ending in "/", e.g. "/storage/emulated/0/".
     */
    public static String getRootPath() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return root.endsWith("/") ? root : root + "/";
    }

    /**
     * True when the folder exists, or can be created, and is writable.
     */
    public static boolean isAccessible(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * Creates an empty file at path, making missing parent folders. With deleteOld an existing
     * file is deleted first; otherwise it is kept as it is. Returns whether a file is there
     * afterwards.
     */
    public static boolean createFile(String path, boolean deleteOld) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            if (!deleteOld) {
                return true;
            }
            file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            AppLog.error("FileUtil", e);
            return false;
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file or empty folder. Returns false for null or when nothing was deleted.
     */
    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    /**
     * The last segment of a path, e.g. "/sdcard/Music/Rock" gives "Rock" and "/a/b.mp3" gives
     * "b.mp3". A trailing '/' is ignored.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /**
     * The file name without its extension, e.g. "/a/song.lrc" gives "song".
     */
    public static String getBaseName(String path) {
        return removeExtension(getFileName(path));
    }

    /**
     * The path without the extension of its last segment, e.g. "/a/b.mp3" gives "/a/b". A dot
     * in a folder name or at the start of the file name is not an extension.
     */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = extensionDot(path);
        return dot == -1 ? path : path.substring(0, dot);
    }

    /**
     * The extension of the file name, e.g. "mp3", or ".mp3" with withDot. "" when there is none.
     */
    public static String getExtension(String path, boolean withDot) {
        if (path == null) {
            return "";
        }
        int dot = extensionDot(path);
        if (dot == -1) {
            return "";
        }
        return path.substring(withDot ? dot : dot + 1);
    }

    private static int extensionDot(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash + 1 ? dot : -1;
    }

    /**
     * The folder holding a file, without trailing '/', e.g. "/a/b/c.mp3" gives "/a/b". Null when
     * the path has no folder part.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    /**
     * The MediaStore RELATIVE_PATH of a file under the storage root: its folder below the root,
     * ending in '/', e.g. root + "Music/Clips/a.mp3" gives "Music/Clips/". A path outside the
     * root is returned unchanged, as the same object.
     */
    public static String getRelativePath(String path) {
        String root = getRootPath();
        if (path == null || !path.startsWith(root)) {
            return path;
        }
        int slash = path.lastIndexOf('/');
        if (slash < root.length()) {
            return "";
        }
        return path.substring(root.length(), slash + 1);
    }

    /**
     * True when a file or folder in the path is hidden, i.e. a segment starts with '.'.
     */
    public static boolean isHidden(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("/")) {
            if (segment.startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the track's file is still on disk, so the folder view lists it even when the
     * library has it hidden or unavailable.
     */
    public static boolean isAlwaysShown(String path) {
        return exists(path);
    }

    /**
     * Returns path itself if no file exists there. Otherwise tries names built from the format
     * in the same folder with the same extension: format gets the base name as %1$s and a
     * counter 1, 2, ... as %2$d, e.g. "%1$s_%2$d" turns "/a/song.mp3" into "/a/song_1.mp3".
     */
    public static String createUniquePath(String path, String format) {
        if (!exists(path)) {
            return path;
        }
        String parent = getParentPath(path);
        String folder = parent == null ? "" : parent + "/";
        String baseName = getBaseName(path);
        String extension = getExtension(path, true);
        String candidate = path;
        for (int i = 1; exists(candidate); i++) {
            candidate = folder + String.format(format, baseName, i) + extension;
        }
        return candidate;
    }
}
