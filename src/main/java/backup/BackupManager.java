package backup;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.database.PlaylistDatabase;
import common.AppContext;
import common.AppLog;

/**
 * Backs up the playlists (the favourites too) to files in the app's external storage folder, and
 * restores them. A backup holds each playlist's name and the paths of its songs, in order.
 * Every call blocks; run it off the main thread.
 */
public class BackupManager {
    private static final String SUFFIX = ".backup";

    /**
     * True when there is no storage to write a backup to.
     */
    public static boolean isUnavailable() {
        return getBackupDir(AppContext.getInstance().getContext()) == null;
    }

    /**
     * Writes a new backup of every playlist. False when it could not be written.
     */
    public static boolean backup(Context context) {
        File dir = getBackupDir(context);
        if (dir == null) {
            return false;
        }
        PlaylistDatabase database = PlaylistDatabase.getInstance();
        File file = new File(dir, "playlist_" + System.currentTimeMillis() + SUFFIX);
        try (OutputStream out = new FileOutputStream(file)) {
            JSONArray playlists = new JSONArray();
            for (MusicSet set : database.getPlaylists(true)) {
                JSONArray paths = new JSONArray();
                for (Music music : database.getMusics(set)) {
                    paths.put(music.getPath());
                }
                JSONObject playlist = new JSONObject();
                playlist.put("favorite", set.getId() == 1);
                playlist.put("name", set.getName());
                playlist.put("paths", paths);
                playlists.put(playlist);
            }
            out.write(new JSONObject().put("playlists", playlists).toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            AppLog.error("BackupManager", e);
            file.delete();
            return false;
        }
    }

    /**
     * The backup files, newest first.
     */
    public static List<File> listBackups() {
        File dir = getBackupDir(AppContext.getInstance().getContext());
        File[] files = dir == null ? null : dir.listFiles((parent, name) -> name.endsWith(SUFFIX));
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    /**
     * Adds the songs of a backup back to their playlists: the favourites, a playlist of the same
     * name, or a new one. Songs no longer in the library are skipped. False when the file could
     * not be read.
     */
    public static boolean restore(Context context, File file) {
        PlaylistDatabase database = PlaylistDatabase.getInstance();
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            JSONArray playlists = new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8)).getJSONArray("playlists");
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject playlist = playlists.getJSONObject(i);
                List<Music> musics = new ArrayList<>();
                JSONArray paths = playlist.getJSONArray("paths");
                for (int j = 0; j < paths.length(); j++) {
                    int id = database.getMusicIdByPath(paths.getString(j));
                    if (id > 0) {
                        musics.add(new Music(id));
                    }
                }
                MusicSet set = playlist.optBoolean("favorite") ? new MusicSet(1) : findOrCreate(database, playlist.getString("name"));
                database.addMusicsToSet(musics, set);
            }
            return true;
        } catch (Exception e) {
            AppLog.error("BackupManager", e);
            return false;
        }
    }

    private static MusicSet findOrCreate(PlaylistDatabase database, String name) {
        for (MusicSet set : database.getPlaylists(false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return database.createPlaylist(name);
    }

    /**
     * The backup folder, made when missing; null without external storage.
     */
    private static File getBackupDir(Context context) {
        File dir = context == null ? null : context.getExternalFilesDir("backup");
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        return dir;
    }
}
