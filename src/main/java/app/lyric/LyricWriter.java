package app.lyric;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.StoragePaths;

import common.AppContext;
import common.AppLog;
import common.FileUtil;
import util.CloseUtils;

/**
 * Lyric file helpers: where lyric files are saved, writing them, finding them, and the number
 * parsing that the LRC parser and the lyric path markers use.
 */
public class LyricWriter {

    private static final String LRC_EXTENSION = ".lrc";

    /**
     * The value of a decimal digit, or -1 for any other character.
     */
    public static int toDigit(char c) {
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /**
     * Parses a non-empty run of decimal digits; -1 for anything else.
     */
    public static int parseNumber(String s) {
        long value = parseTime(s, 0);
        return value > Integer.MAX_VALUE ? -1 : (int) value;
    }

    /**
     * Parses the decimal digits of s from index start to its end; -1 when there are none or
     * another character is among them.
     */
    public static long parseTime(String s, int start) {
        if (s == null || start >= s.length()) {
            return -1;
        }
        long value = 0;
        for (int i = start; i < s.length(); i++) {
            int digit = toDigit(s.charAt(i));
            if (digit < 0 || value > (Long.MAX_VALUE - digit) / 10) {
                return -1;
            }
            value = value * 10 + digit;
        }
        return value;
    }

    /**
     * Where an edited lyric of the track is written: its current lyric file when there is one,
     * otherwise a file in the lyrics folder named after the audio file at musicPath (or after
     * the title when the path has no name).
     */
    public static String getLyricFilePath(Music music, String musicPath) {
        String lyricPath = music.getLyricPath();
        // A "NONE<time>" marker is no file, so it falls through to a new path.
        if (lyricPath != null && new File(lyricPath).isFile()) {
            return lyricPath;
        }
        String name = FileUtil.getBaseName(musicPath);
        if (TextUtils.isEmpty(name)) {
            name = music.getTitle();
        }
        return buildSavePath(music, name);
    }

    /**
     * The path for a new lyric file called name in the lyrics folder, e.g. "<lyrics>/Beat It.lrc".
     * Characters a file name can't hold become '_'. When another file already has that path, and
     * it is not the track's own lyric file, a free numbered name such as "Beat It(1).lrc" is used.
     * music may be null.
     */
    public static String buildSavePath(Music music, String name) {
        String path = StoragePaths.getLyricsDir() + toFileName(name) + LRC_EXTENSION;
        if (music != null && path.equals(music.getLyricPath())) {
            return path;
        }
        return FileUtil.createUniquePath(path, "%1$s(%2$d)");
    }

    private static String toFileName(String name) {
        String fileName = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_").trim();
        return fileName.isEmpty() ? "lyric" : fileName;
    }

    /**
     * Writes text as a UTF-8 lyric file at path, replacing what was there and creating missing
     * folders, then has the media scanner index it. Returns whether the file was written.
     */
    public static boolean writeLyric(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        if (!CloseUtils.writeString(text, file)) {
            return false;
        }
        MediaScannerConnection.scanFile(AppContext.getInstance().getContext(), new String[]{path}, null, null);
        return true;
    }

    /**
     * The lyric files that may belong to the track, see {@link #findLyrics(String, String)}.
     */
    public static List<LyricFile> findLyrics(Music music) {
        return findLyrics(music.getPath(), music.getTitle());
    }

    /**
     * Lyric files whose base name equals the audio file's base name or contains the title,
     * ignoring case. Files in the audio file's folder come first, then those of queryLyrics; each
     * file is listed once. Runs file and database reads, so call it off the main thread.
     */
    public static List<LyricFile> findLyrics(String musicPath, String title) {
        String baseName = toLowerCase(FileUtil.getBaseName(musicPath));
        String lowerTitle = toLowerCase(title);
        List<LyricFile> candidates = new ArrayList<>();
        String folder = FileUtil.getParentPath(musicPath);
        if (folder != null) {
            listLyrics(new File(folder), candidates);
        }
        candidates.addAll(queryLyrics(AppContext.getInstance().getContext()));

        Map<String, LyricFile> found = new LinkedHashMap<>();
        for (LyricFile lyricFile : candidates) {
            String name = toLowerCase(FileUtil.getBaseName(lyricFile.getPath()));
            boolean matches = (!baseName.isEmpty() && name.equals(baseName))
                    || (!lowerTitle.isEmpty() && name.contains(lowerTitle));
            if (matches && !found.containsKey(lyricFile.getPath())) {
                found.put(lyricFile.getPath(), lyricFile);
            }
        }
        return new ArrayList<>(found.values());
    }

    /**
     * Every lyric file the app can see: the ".lrc" files of the lyrics folder and those the media
     * store knows, each once, sorted by name ignoring case. Call it off the main thread.
     */
    public static List<LyricFile> queryLyrics(Context context) {
        List<LyricFile> candidates = new ArrayList<>();
        listLyrics(new File(StoragePaths.getLyricsDir()), candidates);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{"_data"}, "_data LIKE ?", new String[]{"%" + LRC_EXTENSION}, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    candidates.add(createLyricFile(path));
                }
            }
        } catch (Exception e) {
            AppLog.error(LyricWriter.class.getSimpleName(), e);
        } finally {
            CloseUtils.close(cursor);
        }

        Map<String, LyricFile> unique = new LinkedHashMap<>();
        for (LyricFile lyricFile : candidates) {
            if (!unique.containsKey(lyricFile.getPath())) {
                unique.put(lyricFile.getPath(), lyricFile);
            }
        }
        List<LyricFile> lyrics = new ArrayList<>(unique.values());
        Collections.sort(lyrics, new Comparator<LyricFile>() {
            @Override
            public int compare(LyricFile o1, LyricFile o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return lyrics;
    }

    /**
     * Adds the visible ".lrc" files directly inside folder (any case of the extension).
     */
    private static void listLyrics(File folder, List<LyricFile> result) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.isHidden() && file.getName().toLowerCase(Locale.ROOT).endsWith(LRC_EXTENSION)) {
                result.add(createLyricFile(file.getAbsolutePath()));
            }
        }
    }

    private static LyricFile createLyricFile(String path) {
        LyricFile lyricFile = new LyricFile();
        lyricFile.setName(new File(path).getName());
        lyricFile.setPath(path);
        return lyricFile;
    }

    private static String toLowerCase(String s) {
        return s == null ? "" : s.toLowerCase(Locale.getDefault());
    }
}
