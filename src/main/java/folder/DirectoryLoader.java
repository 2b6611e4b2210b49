package folder;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import media.plus.music.musicplayer.R;

/**
 * Builds the folder browser's directories from the library's songs grouped by folder path (a map
 * from a folder path without trailing '/' to the songs directly in it).
 */
public final class DirectoryLoader {

    private DirectoryLoader() {
    }

    /**
     * The top of the browser. Its children are the storage volumes, internal storage first, so
     * they can be shown before any song is loaded.
     */
    public static MusicDirectory createRoot(Context context) {
        MusicDirectory root = new MusicDirectory(null, context.getString(R.string.music_directory), null, 0);
        List<DirectoryItem> volumes = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int index = path.indexOf("/Android/");
            if (index > 0) {
                path = path.substring(0, index);
            }
            boolean internal = volumes.isEmpty();
            volumes.add(new MusicDirectory(root,
                    context.getString(internal ? R.string.lrc_storage_internal : R.string.lrc_storage_card),
                    path, internal ? R.drawable.ic_lrc_storage_internal : R.drawable.ic_lrc_storage_card));
        }
        root.setChildren(volumes);
        return root;
    }

    /**
     * Lists the directory anew: the subfolders below it that hold songs, by name, then its own
     * songs. The root keeps its volumes and adds, by name, the top folder of songs outside every
     * volume.
     */
    public static void loadDirectory(MusicDirectory directory, Map<String, List<Music>> groups) {
        List<DirectoryItem> children = new ArrayList<>();
        if (directory.getPath() == null) {
            List<String> volumePaths = new ArrayList<>();
            for (DirectoryItem item : directory.getChildren()) {
                MusicDirectory child = (MusicDirectory) item;
                if (child.getIconRes() != 0) {
                    children.add(child);
                    volumePaths.add(child.getPath());
                }
            }
            TreeSet<String> tops = new TreeSet<>(Collator.getInstance());
            for (String key : groups.keySet()) {
                if (!isUnderAny(key, volumePaths)) {
                    int slash = key.indexOf('/', 1);
                    tops.add(slash < 0 ? key : key.substring(0, slash));
                }
            }
            for (String top : tops) {
                children.add(new MusicDirectory(directory, top, top, 0));
            }
        } else {
            String prefix = prefix(directory.getPath());
            for (String name : childNames(prefix, groups)) {
                children.add(new MusicDirectory(directory, name, prefix + name, 0));
            }
            List<Music> musics = groups.get(directory.getPath());
            if (musics != null) {
                for (Music music : musics) {
                    children.add(new MusicItem(directory, music));
                }
            }
        }
        directory.setChildren(Collections.unmodifiableList(children));
    }

    /**
     * Fills in the song and row counts of the directories among the items.
     */
    public static void updateChildren(List<DirectoryItem> children, Map<String, List<Music>> groups) {
        for (DirectoryItem item : children) {
            if (!item.isDirectory()) {
                continue;
            }
            MusicDirectory directory = (MusicDirectory) item;
            String path = directory.getPath();
            String prefix = prefix(path);
            int musicCount = 0;
            for (Map.Entry<String, List<Music>> entry : groups.entrySet()) {
                if (entry.getKey().equals(path) || entry.getKey().startsWith(prefix)) {
                    musicCount += entry.getValue().size();
                }
            }
            List<Music> own = groups.get(path);
            int childCount = childNames(prefix, groups).size() + (own == null ? 0 : own.size());
            directory.setCounts(musicCount, childCount);
        }
    }

    private static String prefix(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    private static boolean isUnderAny(String key, List<String> paths) {
        for (String path : paths) {
            if (key.equals(path) || key.startsWith(prefix(path))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names of the folders right below prefix that hold songs, in name order.
     */
    private static List<String> childNames(String prefix, Map<String, List<Music>> groups) {
        TreeSet<String> names = new TreeSet<>(Collator.getInstance());
        for (String key : groups.keySet()) {
            if (key.startsWith(prefix) && key.length() > prefix.length()) {
                int slash = key.indexOf('/', prefix.length());
                names.add(slash < 0 ? key.substring(prefix.length()) : key.substring(prefix.length(), slash));
            }
        }
        return new ArrayList<>(names);
    }
}
