package music.controller;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.database.PlaylistDatabase;
import app.util.MusicPreferences;

import common.AppLog;
import util.CloseUtils;

import media.plus.music.musicplayer.R;

/**
 * Small helpers around songs: finding and comparing queue entries, time texts, the seek step of
 * the forward and backward buttons, the quality flag, collecting the songs of sets, and files
 * handed to MediaStore.
 */
public final class MusicUtils {
    private static final ItemEquality<Music> EQUALITY = new MusicEquality();

    private MusicUtils() {
    }

    /**
     * The index of music in list: the same queue entry first (id and copy), else the first
     * entry with the same id; -1 when there is none.
     */
    public static int indexOf(List<Music> list, Music music) {
        if (list == null || music == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (EQUALITY.isSameItem(list.get(i), music)) {
                return i;
            }
        }
        return list.indexOf(music);
    }

    /**
     * True for the same queue entry: same id and same copy. Two nulls are the same.
     */
    public static boolean isSame(Music a, Music b) {
        if (a == null || b == null) {
            return a == b;
        }
        return EQUALITY.isSameItem(a, b);
    }

    /**
     * The message resource filled with a song count, e.g. "2 songs added to the queue".
     */
    public static String formatMessage(Context context, int resId, int count) {
        return context.getString(resId, count);
    }

    /**
     * Milliseconds as mm:ss, e.g. 185000 gives "03:05"; minutes keep counting past an hour.
     */
    public static String formatTime(long millis) {
        return formatTime(millis, false);
    }

    /**
     * Milliseconds as mm:ss; with showHours, an hour or more is written h:mm:ss.
     */
    public static String formatTime(long millis, boolean showHours) {
        long seconds = Math.max(0, millis) / 1000;
        if (showHours && seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The forward step in milliseconds, from the "time_forward_backward" setting in seconds.
     */
    public static int getForwardStep() {
        return MusicPreferences.getInstance().getInt("time_forward_backward", 15) * 1000;
    }

    public static int getBackwardStep() {
        return -getForwardStep();
    }

    public static int getForwardIcon() {
        return R.drawable.vector_seek_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.vector_seek_backward;
    }

    /**
     * The quality flag of a song: SQ for lossless files, HQ from 320 kbit/s, otherwise 0 (no
     * flag). Songs not yet analysed (bitrate -1) get no flag unless lossless.
     */
    public static int getQualityIcon(Music music) {
        String path = music.getPath();
        if (path != null) {
            String name = path.toLowerCase(Locale.ROOT);
            if (name.endsWith(".flac") || name.endsWith(".wav") || name.endsWith(".ape") || name.endsWith(".aiff")) {
                return R.drawable.ic_quality_sq;
            }
        }
        if (music.getBitrate() >= 320000) {
            return R.drawable.ic_quality_hq;
        }
        return 0;
    }

    /**
     * Reads the songs of each set from the database, in set order. With distinct, a song that is
     * in several sets is listed once. Blocking; call it off the main thread.
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean distinct) {
        List<Music> result = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        for (MusicSet set : sets) {
            List<Music> musics = PlaylistDatabase.getInstance().getMusics(set);
            if (musics == null) {
                continue;
            }
            for (Music music : musics) {
                if (!distinct || ids.add(music.getId())) {
                    result.add(music);
                }
            }
        }
        return result;
    }

    /**
     * Copies an image into the shared Pictures folder and returns where it went, or null when it
     * could not be saved.
     */
    public static String saveImage(Context context, File file, boolean isGif) {
        String folder = Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name);
        String name = "IMG_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, isGif ? "image/gif" : "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                out = resolver.openOutputStream(uri);
                if (out == null) {
                    return null;
                }
                CloseUtils.copyStream(in, out);
                return folder + File.separator + name;
            }
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File target = new File(dir, name);
            out = new FileOutputStream(target);
            CloseUtils.copyStream(in, out);
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
            return target.getAbsolutePath();
        } catch (Exception e) {
            AppLog.error("MusicUtils", e);
            return null;
        } finally {
            CloseUtils.close(in);
            CloseUtils.close(out);
        }
    }

    /**
     * Has MediaStore read the song's file again, so its size and tags there follow the file.
     */
    public static void updateMediaStore(Context context, Music music) {
        MediaScannerConnection.scanFile(context, new String[]{music.getPath()}, null, null);
    }
}
