/*
 * Builds and describes MusicSet objects: fixed-id factories for the built-in sets, display names
 * and plural-aware subtitle strings, a path-change check, and a JSON round trip. The factories
 * give each built-in set a constant id and a zero count, and the display helpers branch on that
 * id, e.g. -4 adds an album count and -6 shows only the last path segment. Each count string is
 * the number, a space and the plural word chosen from app resources for that count. parseMusicSet
 * and toJson use the same seven keys, so a set written by one can be read back by the other.
 */
package app.util;

import android.content.Context;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import media.plus.music.musicplayer.R;

import org.json.JSONObject;

import common.AppContext;
import common.AppLog;
import app.common.StringUtil;
import folder.MusicDirectory;

public class MusicSetUtil {

    public static MusicSet createRecentPlaySet(Context context) {
        // Ids here are fixed constants that other code compares against, such as -3 for recent
        // adds in the sort preferences; the names come from string resources through the given
        // context.
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createTracksSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.tracks), 0);
    }

    public static MusicSet createMostPlaySet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(1, context.getString(R.string.favorite), 0);
    }

    public static MusicSet createMusicDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static boolean isFolderLikeSet(MusicSet musicSet) {
        // True only for ids -5, -4 and -8; every factory id in this class gives false.
        return (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8);
    }

    public static String getSetDisplayName(MusicSet musicSet) {
        // Sets of type -6 hold a file path as their name
        if (musicSet.getId() == -6) {
            // File.getName keeps the text after the last separator, e.g. "/a/b/Rock" shows as
            // "Rock".
            return new File(musicSet.getName()).getName();
        }
        return musicSet.getName();
    }

    public static String getSetSubtitle(MusicSet musicSet) {
        String songText = describeTrackCount(musicSet.getMusicCount());
        if (musicSet.getId() == -4) {
            return formatAlbumCount(musicSet.getAlbumCount()) + " | " + songText;
        }
        return songText;
    }

    public static String describeTrackCount(int trackCount) {
        return formatTrackCount(trackCount);
    }

    public static String formatItemCount(MusicDirectory item) {
        // Shows the song count when the directory holds tracks. Only when that count is 0 or less
        // does it fall back to the child entry count, e.g. 0 tracks and 3 children gives "3 " plus
        // the folder-item plural for 3.
        int trackCount = item.getMusicCount();
        if (trackCount > 0) {
            return formatSongCount(trackCount);
        }
        int childCount = item.getChildCount();
        return childCount + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_folder_item, childCount);
    }

    public static String formatSongCount(int count) {
        return count + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_song, count);
    }

    public static String formatTrackCount(int count) {
        return count + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_track, count);
    }

    private static String formatAlbumCount(int count) {
        return count + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_album, count);
    }

    public static boolean isPathChanged(String oldPath, String newPath) {
        // With an empty old path, a change means any non-empty new path. Otherwise String.equals
        // decides, so a null or different new path counts as changed.
        int oldLength = StringUtil.length(oldPath);
        int newLength = StringUtil.length(newPath);
        if (oldLength == 0) {
            return newLength != 0;
        }
        return !oldPath.equals(newPath);
    }

    public static MusicSet parseMusicSet(String json) {
        // Missing keys take the opt defaults (id 0, empty name, counts 0). Text that is not a JSON
        // object is logged and yields null, so callers must handle null.
        try {
            JSONObject jsonObject = new JSONObject(json);
            MusicSet musicSet = new MusicSet(jsonObject.optInt("id"));
            musicSet.setName(jsonObject.optString("name", ""));
            musicSet.setDes(jsonObject.optString("des", null));
            musicSet.setAlbumId(jsonObject.optLong("album_id", 0));
            musicSet.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            musicSet.setMusicCount(jsonObject.optInt("music_count", 0));
            musicSet.setAlbumCount(jsonObject.optInt("album_count", 0));
            return musicSet;
        } catch (Exception e) {
            AppLog.logError("MusicSetUtil", e);
        }
        return null;
    }

    public static String toJson(MusicSet musicSet) {
        // Writes the keys parseMusicSet reads back; on a JSON error it logs and returns null.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", musicSet.getId());
            jsonObject.put("name", musicSet.getName());
            jsonObject.put("des", musicSet.getDes());
            jsonObject.put("album_id", musicSet.getAlbumId());
            jsonObject.put("album_net_path", musicSet.getAlbumNetPath());
            jsonObject.put("music_count", musicSet.getMusicCount());
            jsonObject.put("album_count", musicSet.getAlbumCount());
            return jsonObject.toString();
        } catch (Exception e) {
            AppLog.logError("MusicSetUtil", e);
        }
        return null;
    }
}
