package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.prisario.music.entity.Effect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.util.MusicPreferences;
import common.AppContext;
import common.FileUtil;
import media.plus.music.musicplayer.R;

/**
 * The library's SQLite store: songs, playlists (1 is the favourites), the saved play queue (-9),
 * hidden folders, pictures chosen for sets and equalizer effects. Every call blocks, so callers run it through
 * BackgroundTasks. A song belongs to the normal sets only while its status is 1, it is not hidden,
 * its folder is not hidden and it passes the short-song and small-file filters of
 * MusicPreferences.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "music_library.db";
    private static final int DATABASE_VERSION = 1;

    private static final String MUSIC = "music";
    private static final String PLAYLIST = "playlist";
    private static final String PLAYLIST_MUSIC = "playlist_music";
    private static final String HIDDEN_FOLDER = "hidden_folder";
    private static final String SET_PICTURE = "set_picture";
    private static final String EFFECT = "effect";
    private static final String QUEUE = "queue";

    private static final int FAVORITE_ID = 1;

    /**
     * The song columns read into a Music, with its favourite flag.
     */
    private static final String MUSIC_COLUMNS = "m._id, m.path, m.media_id, m.title, m.artist, m.album, m.album_id, "
            + "m.genre, m.year, m.track, m.duration, m.size, m.date_added, m.date_modified, m.lyric_path, "
            + "m.lyric_offset, m.album_pic, m.play_count, m.play_time, m.bitrate, m.sample_rate, m.hidden, "
            + "m.status, m.delete_time, EXISTS (SELECT 1 FROM " + PLAYLIST_MUSIC + " f WHERE f.playlist_id = "
            + FAVORITE_ID + " AND f.music_id = m._id)";

    /**
     * Built-in presets: name and levels of five bands (60 Hz to 14 kHz) in millibels.
     */
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    private static final int[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100},
            {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}};

    private static volatile PlaylistDatabase instance;

    private final Context context;

    private PlaylistDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static PlaylistDatabase getInstance() {
        if (instance == null) {
            synchronized (PlaylistDatabase.class) {
                if (instance == null) {
                    instance = new PlaylistDatabase(AppContext.getInstance().getContext().getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MUSIC + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "path TEXT NOT NULL UNIQUE, "
                + "folder_path TEXT NOT NULL DEFAULT '', "
                + "media_id INTEGER NOT NULL DEFAULT 0, "
                + "title TEXT, artist TEXT, album TEXT, "
                + "album_id INTEGER NOT NULL DEFAULT 0, "
                + "genre TEXT, "
                + "year INTEGER NOT NULL DEFAULT 0, "
                + "track INTEGER NOT NULL DEFAULT 0, "
                + "duration INTEGER NOT NULL DEFAULT 0, "
                + "size INTEGER NOT NULL DEFAULT 0, "
                + "date_added INTEGER NOT NULL DEFAULT 0, "
                + "date_modified INTEGER NOT NULL DEFAULT 0, "
                + "lyric_path TEXT, "
                + "lyric_offset INTEGER NOT NULL DEFAULT 0, "
                + "album_pic TEXT, "
                + "play_count INTEGER NOT NULL DEFAULT 0, "
                + "play_time INTEGER NOT NULL DEFAULT 0, "
                + "bitrate INTEGER NOT NULL DEFAULT -1, "
                + "sample_rate INTEGER NOT NULL DEFAULT -1, "
                + "hidden INTEGER NOT NULL DEFAULT 0, "
                + "status INTEGER NOT NULL DEFAULT 1, "
                + "delete_time INTEGER NOT NULL DEFAULT 0, "
                + "tags_edited INTEGER NOT NULL DEFAULT 0, "
                + "shuffle_order INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX music_folder ON " + MUSIC + " (folder_path)");
        db.execSQL("CREATE TABLE " + PLAYLIST + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "sort INTEGER NOT NULL DEFAULT 0, "
                + "date_added INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + PLAYLIST_MUSIC + " ("
                + "playlist_id INTEGER NOT NULL, "
                + "music_id INTEGER NOT NULL, "
                + "sort INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (playlist_id, music_id))");
        db.execSQL("CREATE TABLE " + HIDDEN_FOLDER + " (path TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + SET_PICTURE + " ("
                + "type INTEGER NOT NULL, "
                + "name TEXT NOT NULL, "
                + "picture TEXT NOT NULL, "
                + "PRIMARY KEY (type, name))");
        db.execSQL("CREATE TABLE " + EFFECT + " ("
                + "type INTEGER NOT NULL, "
                + "_id INTEGER NOT NULL, "
                + "name TEXT, "
                + "custom INTEGER NOT NULL DEFAULT 0, "
                + "built_in INTEGER NOT NULL DEFAULT 0, "
                + "bands TEXT, "
                + "PRIMARY KEY (type, _id))");
        db.execSQL("CREATE TABLE " + QUEUE + " ("
                + "position INTEGER PRIMARY KEY, "
                + "music_id INTEGER NOT NULL)");
        // The favourites are playlist 1; their name comes from the resources when read.
        ContentValues values = new ContentValues();
        values.put("_id", FAVORITE_ID);
        values.put("sort", 0);
        values.put("date_added", System.currentTimeMillis());
        db.insert(PLAYLIST, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- song reads

    /**
     * The songs of a set: playlists in their stored order, recently played and most played by
     * time and count, every other set in the sort order MusicPreferences keeps for its id.
     * Recently added, recently played and most played hold at most QueryLimits.getLimit() songs.
     */
    public ArrayList<Music> getMusics(MusicSet set) {
        return queryMusics(set, true);
    }

    /**
     * Like getMusics, but a playlist comes in the sort order MusicPreferences keeps for its id
     * instead of its stored order (MusicSetSortMenu stores that order back).
     */
    public ArrayList<Music> getMusicList(MusicSet set) {
        return queryMusics(set, false);
    }

    /**
     * The songs of a set that needs no name: all songs (-1), recent (-2, -3), the saved queue (-9),
     * most played (-11), playlists, songs of every hidden folder (-14), removed songs (-15), every song in the folder
     * tree (-16) or hidden songs (-18).
     */
    public ArrayList<Music> getMusicsInSet(int setId) {
        return getMusics(new MusicSet(setId));
    }

    /**
     * The id of the song stored for a file path, or -1.
     */
    public int getMusicIdByPath(String path) {
        if (path == null) {
            return -1;
        }
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM " + MUSIC + " WHERE path = ?",
                new String[]{path})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * Refreshes the favourite flag of the given songs from the database and returns the same list.
     */
    public ArrayList<Music> attachPlaylistIds(List<Music> musics) {
        Set<Integer> favorites = new HashSet<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT music_id FROM " + PLAYLIST_MUSIC
                + " WHERE playlist_id = ?", new String[]{String.valueOf(FAVORITE_ID)})) {
            while (cursor.moveToNext()) {
                favorites.add(cursor.getInt(0));
            }
        }
        for (Music music : musics) {
            music.setFavorite(favorites.contains(music.getId()));
        }
        return musics instanceof ArrayList ? (ArrayList<Music>) musics : new ArrayList<>(musics);
    }

    /**
     * The number of songs of a set with no name (as getMusicsInSet counts them), or for artists
     * (-4), albums (-5), folders (-6), genres (-8) and hidden folders (-14) the number of such
     * sets.
     */
    public int getMusicCount(int setId) {
        List<String> args = new ArrayList<>();
        String sql;
        if (setId > 0) {
            sql = "SELECT COUNT(*) FROM " + PLAYLIST_MUSIC + " p JOIN " + MUSIC + " m ON m._id = p.music_id"
                    + " WHERE p.playlist_id = ? AND ";
            args.add(String.valueOf(setId));
            sql += visible(args);
        } else {
            switch (setId) {
                case -1:
                    sql = "SELECT COUNT(*) FROM " + MUSIC + " m WHERE " + visible(args);
                    break;
                case -2:
                case -3:
                case -11:
                    sql = "SELECT COUNT(*) FROM (SELECT m._id FROM " + MUSIC + " m WHERE " + visible(args)
                            + recentCondition(setId) + " LIMIT ?)";
                    args.add(String.valueOf(QueryLimits.getLimit()));
                    break;
                case -4:
                    sql = countValues("m.artist", args);
                    break;
                case -5:
                    sql = countValues("m.album", args);
                    break;
                case -6:
                    sql = countValues("m.folder_path", args);
                    break;
                case -8:
                    sql = countValues("m.genre", args);
                    break;
                case -14:
                    sql = "SELECT COUNT(*) FROM " + HIDDEN_FOLDER;
                    break;
                case -9:
                    sql = "SELECT COUNT(*) FROM " + QUEUE + " q JOIN " + MUSIC + " m ON m._id = q.music_id WHERE m.status = 1";
                    break;
                case -15:
                    sql = "SELECT COUNT(*) FROM " + MUSIC + " m WHERE m.status = 0";
                    break;
                case -16:
                    sql = "SELECT COUNT(*) FROM " + MUSIC + " m WHERE m.status != 2";
                    break;
                case -18:
                    sql = "SELECT COUNT(*) FROM " + MUSIC + " m WHERE m.status = 1 AND m.hidden = 1";
                    break;
                default:
                    return 0;
            }
        }
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private ArrayList<Music> queryMusics(MusicSet set, boolean storedOrder) {
        int id = set.getId();
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ").append(MUSIC_COLUMNS);
        if (id > 0) {
            sql.append(" FROM ").append(PLAYLIST_MUSIC).append(" p JOIN ").append(MUSIC)
                    .append(" m ON m._id = p.music_id WHERE p.playlist_id = ? AND ");
            args.add(String.valueOf(id));
            sql.append(visible(args)).append(" ORDER BY ");
            sql.append(storedOrder ? "p.sort, p.rowid" : musicOrder(id));
        } else if (id == -9) {
            // A song may stand in the queue more than once.
            sql.append(" FROM ").append(QUEUE).append(" q JOIN ").append(MUSIC)
                    .append(" m ON m._id = q.music_id WHERE m.status = 1 ORDER BY q.position");
        } else {
            sql.append(" FROM ").append(MUSIC).append(" m WHERE ");
            switch (id) {
                case -1:
                    sql.append(visible(args)).append(" ORDER BY ").append(musicOrder(id));
                    break;
                case -2:
                case -11:
                    sql.append(visible(args)).append(recentCondition(id)).append(" LIMIT ?");
                    args.add(String.valueOf(QueryLimits.getLimit()));
                    break;
                case -3:
                    sql.append("m._id IN (SELECT m._id FROM ").append(MUSIC).append(" m WHERE ")
                            .append(visible(args)).append(recentCondition(id)).append(" LIMIT ?) ORDER BY ")
                            .append(musicOrder(id));
                    args.add(String.valueOf(QueryLimits.getLimit()));
                    break;
                case -4:
                    sql.append(visible(args)).append(" AND m.artist = ?");
                    args.add(nonNull(set.getName()));
                    sql.append(" ORDER BY ").append(musicOrder(id));
                    break;
                case -5:
                    sql.append(visible(args)).append(" AND m.album = ?");
                    args.add(nonNull(set.getName()));
                    if (set.getArtist() != null) {
                        sql.append(" AND m.artist = ?");
                        args.add(set.getArtist());
                    }
                    sql.append(" ORDER BY ").append(musicOrder(id));
                    break;
                case -6:
                    sql.append(visible(args)).append(" AND m.folder_path = ?");
                    args.add(nonNull(folderOf(set)));
                    sql.append(" ORDER BY ").append(musicOrder(id));
                    break;
                case -8:
                    sql.append(visible(args)).append(" AND m.genre = ?");
                    args.add(nonNull(set.getName()));
                    sql.append(" ORDER BY ").append(musicOrder(id));
                    break;
                case -14:
                    sql.append("m.status = 1 AND m.folder_path IN (SELECT path FROM ").append(HIDDEN_FOLDER).append(")");
                    // The "hidden folders" entry has no path and holds the songs of all of them.
                    if (set.getPath() != null) {
                        sql.append(" AND m.folder_path = ?");
                        args.add(set.getPath());
                    }
                    sql.append(" ORDER BY m.title COLLATE NOCASE, m._id");
                    break;
                case -15:
                    sql.append("m.status = 0 ORDER BY m.delete_time DESC, m._id");
                    break;
                case -16:
                    sql.append("m.status != 2 ORDER BY m.path");
                    break;
                case -18:
                    sql.append("m.status = 1 AND m.hidden = 1 ORDER BY m.title COLLATE NOCASE, m._id");
                    break;
                default:
                    return new ArrayList<>();
            }
        }
        ArrayList<Music> musics = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                musics.add(readMusic(cursor));
            }
        }
        return musics;
    }

    private static Music readMusic(Cursor cursor) {
        Music music = new Music(cursor.getInt(0));
        music.setPath(cursor.getString(1));
        music.setMediaId(cursor.getLong(2));
        music.setTitle(cursor.getString(3));
        music.setArtist(cursor.getString(4));
        music.setAlbum(cursor.getString(5));
        music.setAlbumId(cursor.getLong(6));
        music.setGenre(cursor.getString(7));
        music.setYear(cursor.getInt(8));
        music.setTrack(cursor.getInt(9));
        music.setDuration(cursor.getInt(10));
        music.setSize(cursor.getLong(11));
        music.setDateAdded(cursor.getLong(12));
        music.setDateModified(cursor.getLong(13));
        music.setLyricPath(cursor.getString(14));
        music.setLyricOffset(cursor.getInt(15));
        music.setAlbumPic(cursor.getString(16));
        music.setPlayCount(cursor.getInt(17));
        music.setPlayTime(cursor.getLong(18));
        music.setBitrate(cursor.getInt(19));
        music.setSampleRate(cursor.getInt(20));
        music.setHidden(cursor.getInt(21) == 1);
        music.setStatus(cursor.getInt(22));
        music.setDeleteTime(cursor.getLong(23));
        music.setFavorite(cursor.getInt(24) == 1);
        return music;
    }

    /**
     * The condition of the songs that the normal sets show; its values are added to args.
     */
    private static String visible(List<String> args) {
        StringBuilder where = new StringBuilder("m.status = 1 AND m.hidden = 0 AND m.folder_path NOT IN (SELECT path FROM ")
                .append(HIDDEN_FOLDER).append(")");
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (preferences.isIgnore60Seconds()) {
            where.append(" AND (m.duration <= 0 OR m.duration >= ?)");
            args.add(String.valueOf(preferences.getExcludeDuration()));
        }
        if (preferences.isExcludeBySize()) {
            where.append(" AND (m.size <= 0 OR m.size >= ?)");
            args.add(String.valueOf(preferences.getExcludeSize()));
        }
        return where.toString();
    }

    /**
     * Condition and order of recently played (-2), recently added (-3) and most played (-11).
     */
    private static String recentCondition(int setId) {
        switch (setId) {
            case -2:
                return " AND m.play_time > 0 ORDER BY m.play_time DESC, m._id DESC";
            case -11:
                return " AND m.play_count > 0 ORDER BY m.play_count DESC, m.play_time DESC, m._id DESC";
            default:
                return " ORDER BY m.date_added DESC, m._id DESC";
        }
    }

    private static String countValues(String column, List<String> args) {
        return "SELECT COUNT(DISTINCT " + column + ") FROM " + MUSIC + " m WHERE " + visible(args)
                + " AND " + column + " IS NOT NULL AND " + column + " != ''";
    }

    /**
     * ORDER BY terms for the song sort style MusicPreferences keeps for a set id: title, year,
     * artist, album, folder_path, size and track ascending, date newest first, sort the shuffled
     * order. The reverse flag turns every term round.
     */
    private static String musicOrder(int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String style = preferences.getSortStyle(setId);
        boolean reverse = preferences.isSortReverse(setId);
        String[] terms;
        switch (style == null ? "title" : style) {
            case "year":
                terms = new String[]{"m.year", "m.title COLLATE NOCASE"};
                break;
            case "artist":
                terms = new String[]{"m.artist COLLATE NOCASE", "m.title COLLATE NOCASE"};
                break;
            case "album":
                terms = new String[]{"m.album COLLATE NOCASE", "m.track", "m.title COLLATE NOCASE"};
                break;
            case "folder_path":
                terms = new String[]{"m.folder_path", "m.title COLLATE NOCASE"};
                break;
            case "date":
                terms = new String[]{"m.date_added DESC"};
                break;
            case "size":
                terms = new String[]{"m.size"};
                break;
            case "track":
                terms = new String[]{"m.track", "m.title COLLATE NOCASE"};
                break;
            case "sort":
                terms = new String[]{"m.shuffle_order"};
                break;
            default:
                terms = new String[]{"m.title COLLATE NOCASE"};
                break;
        }
        StringBuilder order = new StringBuilder();
        for (String term : terms) {
            order.append(flip(term, reverse)).append(", ");
        }
        return order.append(flip("m._id", reverse)).toString();
    }

    private static String flip(String term, boolean reverse) {
        boolean desc = term.endsWith(" DESC");
        String column = desc ? term.substring(0, term.length() - 5) : term;
        return column + (desc != reverse ? " DESC" : " ASC");
    }

    // ---------------------------------------------------------------- set reads

    /**
     * The sets of a kind: artists (-4), albums (-5), folders (-6) and genres (-8) from the songs
     * shown, in the order MusicPreferences keeps for the kind, or the hidden folders (-14) by
     * path. The list may be added to.
     */
    public ArrayList<MusicSet> getSets(int type) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        if (type == -14) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT h.path, (SELECT COUNT(*) FROM " + MUSIC
                    + " m WHERE m.status = 1 AND m.folder_path = h.path) FROM " + HIDDEN_FOLDER + " h ORDER BY h.path", null)) {
                while (cursor.moveToNext()) {
                    MusicSet set = new MusicSet(-14, cursor.getString(0), cursor.getInt(1));
                    set.setPath(cursor.getString(0));
                    sets.add(set);
                }
            }
            return sets;
        }
        if (type != -4 && type != -5 && type != -6 && type != -8) {
            return sets;
        }
        List<SetRow> rows = querySetRows(type, null, null);
        sortSets(type, rows);
        for (SetRow row : rows) {
            sets.add(row.set);
        }
        return sets;
    }

    /**
     * The albums holding songs of an artist, each carrying the artist, in the album sort order.
     */
    public ArrayList<MusicSet> getAlbumsByArtist(String artist) {
        List<SetRow> rows = querySetRows(-5, null, nonNull(artist));
        sortSets(-5, rows);
        ArrayList<MusicSet> sets = new ArrayList<>(rows.size());
        for (SetRow row : rows) {
            row.set.setArtist(artist);
            sets.add(row.set);
        }
        return sets;
    }

    /**
     * The playlists by their sort value, each with its song count; with includeFavorite the
     * favourites come first.
     */
    public ArrayList<MusicSet> getPlaylists(boolean includeFavorite) {
        List<String> args = new ArrayList<>();
        String songs = " FROM " + PLAYLIST_MUSIC + " pm JOIN " + MUSIC + " m ON m._id = pm.music_id"
                + " WHERE pm.playlist_id = p._id AND " + visible(args);
        // The condition is used twice, so its values are too.
        args.addAll(new ArrayList<>(args));
        String sql = "SELECT p._id, p.name, p.sort, (SELECT COUNT(*)" + songs + "), (SELECT MAX(m.album_id)" + songs
                + ") FROM " + PLAYLIST + " p" + (includeFavorite ? "" : " WHERE p._id != " + FAVORITE_ID)
                + " ORDER BY p._id = " + FAVORITE_ID + " DESC, " + playlistOrder();
        ArrayList<MusicSet> sets = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                MusicSet set = new MusicSet(id, id == FAVORITE_ID ? favoriteName() : cursor.getString(1), cursor.getInt(3));
                set.setSort(cursor.getInt(2));
                set.setAlbumId(cursor.getLong(4));
                sets.add(set);
            }
        }
        return sets;
    }

    /**
     * ORDER BY terms for the playlist order PlaylistSortMenu keeps: "default" is the order the
     * user dragged them into, "name" by name, "date" newest first, "amount" most songs first
     * (the fourth result column); the reverse flag turns it round.
     */
    private static String playlistOrder() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        boolean reverse = preferences.getBoolean("playlist_sort_reverse", false);
        String[] terms;
        switch (preferences.getString("playlist_sort", "default")) {
            case "name":
                terms = new String[]{"p.name COLLATE NOCASE", "p._id"};
                break;
            case "date":
                terms = new String[]{"p.date_added DESC", "p._id DESC"};
                break;
            case "amount":
                terms = new String[]{"4 DESC", "p.sort", "p._id"};
                break;
            default:
                terms = new String[]{"p.sort", "p._id"};
                break;
        }
        StringBuilder order = new StringBuilder();
        for (String term : terms) {
            if (order.length() > 0) {
                order.append(", ");
            }
            order.append(flip(term, reverse));
        }
        return order.toString();
    }

    /**
     * Refreshes a set in place from the database: its count, and the name of a playlist, or the
     * picture, album id, album count, year and genre of an artist, album, folder or genre.
     */
    public void loadSet(MusicSet set) {
        int id = set.getId();
        if (id > 0) {
            if (id == FAVORITE_ID) {
                set.setName(favoriteName());
            } else {
                try (Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM " + PLAYLIST + " WHERE _id = ?",
                        new String[]{String.valueOf(id)})) {
                    if (cursor.moveToFirst()) {
                        set.setName(cursor.getString(0));
                    }
                }
            }
            set.setMusicCount(getMusicCount(id));
        } else if (id == -4 || id == -5 || id == -6 || id == -8) {
            List<SetRow> rows = querySetRows(id, id == -6 ? folderOf(set) : set.getName(), id == -5 ? set.getArtist() : null);
            if (rows.isEmpty()) {
                set.setMusicCount(0);
                set.setAlbumNetPath(getSetPicture(id, id == -6 ? folderOf(set) : set.getName()));
            } else {
                MusicSet loaded = rows.get(0).set;
                set.setMusicCount(loaded.getMusicCount());
                set.setAlbumCount(loaded.getAlbumCount());
                set.setAlbumId(loaded.getAlbumId());
                set.setAlbumNetPath(loaded.getAlbumNetPath());
                if (id == -5) {
                    set.setYear(loaded.getYear());
                    set.setGenre(loaded.getGenre());
                }
            }
        } else {
            set.setMusicCount(id == -14 && set.getPath() != null ? queryMusics(set, true).size() : getMusicCount(id));
        }
    }

    /**
     * True when a user playlist with the set's id exists.
     */
    public boolean playlistExists(MusicSet set) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM " + PLAYLIST + " WHERE _id = ?",
                new String[]{String.valueOf(set.getId())})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * True when a user playlist already has this exact name.
     */
    public boolean playlistNameExists(String name) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM " + PLAYLIST + " WHERE _id != ? AND name = ?",
                new String[]{String.valueOf(FAVORITE_ID), name})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * The paths of the hidden folders.
     */
    public List<String> getHiddenFolders() {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT path FROM " + HIDDEN_FOLDER, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /**
     * The picture chosen for an artist (-4), album (-5), folder (-6) or genre (-8) of that name,
     * or null.
     */
    public String queryArtwork(int type, String name) {
        return getSetPicture(type, name);
    }

    /**
     * True while a song or a set still uses the picture at this path.
     */
    public boolean hasAlbumPicture(String path) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM " + MUSIC + " WHERE album_pic = ? UNION ALL SELECT 1 FROM "
                + SET_PICTURE + " WHERE picture = ?", new String[]{path, path})) {
            return cursor.moveToFirst();
        }
    }

    private static class SetRow {
        final MusicSet set;
        String artist;
        long date;

        SetRow(MusicSet set) {
            this.set = set;
        }
    }

    /**
     * One row per artist, album, folder or genre of the shown songs; only the one named when name
     * is given, only albums of the artist when artist is given.
     */
    private List<SetRow> querySetRows(int type, String name, String artist) {
        String column = setColumn(type);
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ").append(column)
                .append(", COUNT(*), MAX(m.album_id), COUNT(DISTINCT m.album), MAX(m.year), MAX(m.genre), MAX(m.artist), MAX(m.date_added) FROM ")
                .append(MUSIC).append(" m WHERE ").append(visible(args))
                .append(" AND ").append(column).append(" IS NOT NULL AND ").append(column).append(" != ''");
        if (name != null) {
            sql.append(" AND ").append(column).append(" = ?");
            args.add(name);
        }
        if (artist != null) {
            sql.append(" AND m.artist = ?");
            args.add(artist);
        }
        sql.append(" GROUP BY ").append(column);
        Map<String, String> pictures = getSetPictures(type);
        List<SetRow> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(0);
                MusicSet set = new MusicSet(type, value, cursor.getInt(1));
                set.setAlbumId(cursor.getLong(2));
                set.setAlbumCount(cursor.getInt(3));
                if (type == -5) {
                    set.setYear(cursor.getInt(4));
                    set.setGenre(cursor.getString(5));
                }
                if (type == -6) {
                    set.setPath(value);
                }
                set.setAlbumNetPath(pictures.get(value));
                SetRow row = new SetRow(set);
                row.artist = cursor.getString(6);
                row.date = cursor.getLong(7);
                rows.add(row);
            }
        }
        return rows;
    }

    private static String setColumn(int type) {
        switch (type) {
            case -4:
                return "m.artist";
            case -5:
                return "m.album";
            case -6:
                return "m.folder_path";
            default:
                return "m.genre";
        }
    }

    /**
     * Sorts by the style MusicPreferences keeps: albums by album, year, artist, music_count or
     * max(date); artists by artist, music_count or album_count; folders by name, amount or date;
     * genres by name. Counts and dates go largest first; the reverse flag turns the order round.
     */
    private static void sortSets(int type, List<SetRow> rows) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String style;
        boolean reverse;
        if (type == -5) {
            style = preferences.getAlbumSortStyle();
            reverse = preferences.isAlbumSortReverse();
        } else if (type == -4) {
            style = preferences.getArtistSortStyle();
            reverse = preferences.isArtistSortReverse();
        } else if (type == -6) {
            style = preferences.getFolderSortStyle();
            reverse = preferences.isFolderSortReverse();
        } else {
            // Genres: "genres" sorts by name, "music_count" by song count (GenreSortMenu).
            style = preferences.getString("genre_sort", "genres");
            reverse = preferences.getBoolean("genre_sort_reverse", false);
        }
        final Collator collator = Collator.getInstance();
        // Folders go by their last path segment, as they are shown.
        Comparator<SetRow> byName = (a, b) -> collator.compare(displayName(a.set), displayName(b.set));
        Comparator<SetRow> comparator;
        switch (style == null ? "" : style) {
            case "year":
                comparator = Comparator.<SetRow>comparingInt(row -> row.set.getYear()).thenComparing(byName);
                break;
            case "artist":
                comparator = Comparator.<SetRow, String>comparing(row -> nonNull(row.artist), collator).thenComparing(byName);
                break;
            case "music_count":
            case "amount":
                comparator = Comparator.<SetRow>comparingInt(row -> -row.set.getMusicCount()).thenComparing(byName);
                break;
            case "album_count":
                comparator = Comparator.<SetRow>comparingInt(row -> -row.set.getAlbumCount()).thenComparing(byName);
                break;
            case "max(date)":
            case "date":
                comparator = Comparator.<SetRow>comparingLong(row -> -row.date).thenComparing(byName);
                break;
            default:
                comparator = byName;
                break;
        }
        Collections.sort(rows, reverse ? comparator.reversed() : comparator);
    }

    private String favoriteName() {
        return context.getString(R.string.favorite);
    }

    private static String displayName(MusicSet set) {
        String name = nonNull(set.getName());
        return set.getId() == -6 ? new File(name).getName() : name;
    }

    // ---------------------------------------------------------------- playlists

    /**
     * Adds an empty playlist after the others and returns it.
     */
    public MusicSet createPlaylist(String name) {
        SQLiteDatabase db = getWritableDatabase();
        int sort = 1;
        try (Cursor cursor = db.rawQuery("SELECT MAX(sort) FROM " + PLAYLIST, null)) {
            if (cursor.moveToFirst()) {
                sort = cursor.getInt(0) + 1;
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sort", sort);
        values.put("date_added", System.currentTimeMillis());
        int id = (int) db.insert(PLAYLIST, null, values);
        MusicSet set = new MusicSet(id, name, 0);
        set.setSort(sort);
        return set;
    }

    /**
     * Renames a user playlist, or rewrites the artist (-4), album (-5) or genre (-8) of every
     * song that has the set's name; the set's picture follows the new name.
     */
    public void renameSet(MusicSet set, String name) {
        SQLiteDatabase db = getWritableDatabase();
        int id = set.getId();
        if (id > FAVORITE_ID) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            db.update(PLAYLIST, values, "_id = ?", new String[]{String.valueOf(id)});
        } else if (id == -4 || id == -5 || id == -8) {
            db.beginTransaction();
            try {
                renameTag(db, id, set.getName(), name);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static void renameTag(SQLiteDatabase db, int type, String oldName, String newName) {
        String column = setColumn(type).substring(2);
        ContentValues values = new ContentValues();
        values.put(column, newName);
        values.put("tags_edited", 1);
        db.update(MUSIC, values, column + " = ?", new String[]{nonNull(oldName)});
        ContentValues picture = new ContentValues();
        picture.put("name", newName);
        db.updateWithOnConflict(SET_PICTURE, picture, "type = ? AND name = ?",
                new String[]{String.valueOf(type), nonNull(oldName)}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes a user playlist and its entries; the favourites stay.
     */
    public void deleteMusicSet(MusicSet set) {
        if (set == null || set.getId() <= FAVORITE_ID) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(set.getId())};
        db.beginTransaction();
        try {
            db.delete(PLAYLIST_MUSIC, "playlist_id = ?", args);
            db.delete(PLAYLIST, "_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteMusicSets(List<MusicSet> sets) {
        for (MusicSet set : sets) {
            deleteMusicSet(set);
        }
    }

    /**
     * Stores each playlist's getSort() value.
     */
    public void updatePlaylistSort(List<MusicSet> sets) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                ContentValues values = new ContentValues();
                values.put("sort", set.getSort());
                db.update(PLAYLIST, values, "_id = ?", new String[]{String.valueOf(set.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds one song to a playlist (1 for the favourites); false when it was there already.
     */
    public boolean addMusic(int musicId, int setId) {
        return addMusicsToSet(Collections.singletonList(new Music(musicId)), new MusicSet(setId));
    }

    /**
     * Adds the songs a playlist does not hold yet, at its top or its end as
     * MusicPreferences.getPlaylistAddPosition says (0 top, 1 end), keeping their order. False when
     * none was added.
     */
    public boolean addMusicsToSet(List<Music> musics, MusicSet set) {
        if (set == null || set.getId() <= 0 || musics == null || musics.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            boolean added = insertIntoPlaylist(db, musics, set.getId());
            db.setTransactionSuccessful();
            return added;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the songs to each playlist; false when none was added anywhere.
     */
    public boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        boolean added = false;
        for (MusicSet set : sets) {
            added |= addMusicsToSet(musics, set);
        }
        return added;
    }

    private static boolean insertIntoPlaylist(SQLiteDatabase db, List<Music> musics, int playlistId) {
        String[] idArg = {String.valueOf(playlistId)};
        Set<Integer> present = new HashSet<>();
        int min = 0;
        int max = 0;
        try (Cursor cursor = db.rawQuery("SELECT music_id, sort FROM " + PLAYLIST_MUSIC + " WHERE playlist_id = ?", idArg)) {
            boolean first = true;
            while (cursor.moveToNext()) {
                present.add(cursor.getInt(0));
                int sort = cursor.getInt(1);
                min = first ? sort : Math.min(min, sort);
                max = first ? sort : Math.max(max, sort);
                first = false;
            }
        }
        List<Integer> newIds = new ArrayList<>();
        for (Music music : musics) {
            if (music.getId() > 0 && present.add(music.getId())) {
                newIds.add(music.getId());
            }
        }
        boolean top = MusicPreferences.getInstance().getPlaylistAddPosition() == 0;
        int sort = top ? min - newIds.size() : max + 1;
        for (int musicId : newIds) {
            ContentValues values = new ContentValues();
            values.put("playlist_id", playlistId);
            values.put("music_id", musicId);
            values.put("sort", sort++);
            db.insert(PLAYLIST_MUSIC, null, values);
        }
        return !newIds.isEmpty();
    }

    public void removeMusicFromPlaylist(int musicId, int setId) {
        getWritableDatabase().delete(PLAYLIST_MUSIC, "playlist_id = ? AND music_id = ?",
                new String[]{String.valueOf(setId), String.valueOf(musicId)});
    }

    /**
     * Stores the given order as a playlist's order; other sets keep none.
     */
    public void updateMusicOrder(List<Music> musics, int setId) {
        if (setId <= 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("sort", i);
                db.update(PLAYLIST_MUSIC, values, "playlist_id = ? AND music_id = ?",
                        new String[]{String.valueOf(setId), String.valueOf(musics.get(i).getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Shuffles the order of the "sort" style: a playlist's stored order, or for the other sets the
     * shuffled order all songs share. False when the set has no songs.
     */
    public boolean reverseSort(int setId) {
        if (getMusicCount(setId) == 0) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        Random random = new Random();
        db.beginTransaction();
        try {
            if (setId > 0) {
                List<Music> musics = queryMusics(new MusicSet(setId), true);
                Collections.shuffle(musics, random);
                for (int i = 0; i < musics.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("sort", i);
                    db.update(PLAYLIST_MUSIC, values, "playlist_id = ? AND music_id = ?",
                            new String[]{String.valueOf(setId), String.valueOf(musics.get(i).getId())});
                }
            } else {
                List<Integer> ids = new ArrayList<>();
                try (Cursor cursor = db.rawQuery("SELECT _id FROM " + MUSIC, null)) {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getInt(0));
                    }
                }
                Collections.shuffle(ids, random);
                for (int i = 0; i < ids.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("shuffle_order", i);
                    db.update(MUSIC, values, "_id = ?", new String[]{String.valueOf(ids.get(i))});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    // ---------------------------------------------------------------- queue

    /**
     * Replaces the saved play queue (set -9) with these songs in this order.
     */
    public void saveQueue(List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(QUEUE, null, null);
            int position = 0;
            for (Music music : musics) {
                if (music.getId() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("position", position++);
                    values.put("music_id", music.getId());
                    db.insert(QUEUE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- song writes

    /**
     * Stores a new song (its id is set on it); a song already stored for its path is updated
     * instead. Returns the row id, or -1 when the write failed.
     */
    public long insertMusic(Music music) {
        if (music.getPath() == null) {
            return -1;
        }
        if (music.getDateAdded() <= 0) {
            music.setDateAdded(System.currentTimeMillis());
        }
        SQLiteDatabase db = getWritableDatabase();
        int id = getMusicIdByPath(music.getPath());
        if (id > 0) {
            ContentValues values = scanValues(music, true);
            values.put("status", 1);
            db.update(MUSIC, values, "_id = ?", new String[]{String.valueOf(id)});
            music.setId(id);
            return id;
        }
        long rowId = db.insert(MUSIC, null, newValues(music));
        if (rowId != -1) {
            music.setId((int) rowId);
        }
        return rowId;
    }

    /**
     * With tagsEdited, stores the title, artist, album, genre, year and picture the user edited
     * (a later scan keeps them); otherwise stores the library state: status, delete time, last
     * play time and hidden flag.
     */
    public void updateMusic(Music music, boolean tagsEdited) {
        getWritableDatabase().update(MUSIC, tagsEdited ? tagValues(music) : stateValues(music), "_id = ?",
                new String[]{String.valueOf(music.getId())});
    }

    /**
     * updateMusic(music, false) for each song, in one transaction.
     */
    public void updateMusics(List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                db.update(MUSIC, stateValues(music), "_id = ?", new String[]{String.valueOf(music.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateLyric(int musicId, String lyricPath) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", lyricPath);
        updateById(musicId, values);
    }

    public void updateLyricOffset(int musicId, int lyricOffset) {
        ContentValues values = new ContentValues();
        values.put("lyric_offset", lyricOffset);
        updateById(musicId, values);
    }

    /**
     * Records when a song last started playing, and its duration when known.
     */
    public void updatePlayTime(int musicId, long playTime, int duration) {
        ContentValues values = new ContentValues();
        values.put("play_time", playTime);
        if (duration > 0) {
            values.put("duration", duration);
        }
        updateById(musicId, values);
    }

    public void increasePlayCount(int musicId) {
        getWritableDatabase().execSQL("UPDATE " + MUSIC + " SET play_count = play_count + 1 WHERE _id = ?",
                new Object[]{musicId});
    }

    /**
     * Sets the play count of the songs back to 0, which takes them out of the most played (-11).
     */
    public void resetPlayCounts(List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                db.execSQL("UPDATE " + MUSIC + " SET play_count = 0 WHERE _id = ?", new Object[]{music.getId()});
                music.setPlayCount(0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores what MusicAnalyzer read from a song's file.
     */
    public void updateBitrate(int musicId, int bitrate, int sampleRate) {
        ContentValues values = new ContentValues();
        values.put("bitrate", bitrate);
        values.put("sample_rate", sampleRate);
        updateById(musicId, values);
    }

    public void hideMusic(Music music, boolean hidden) {
        setMusicsHidden(Collections.singletonList(music), hidden);
    }

    /**
     * Hides songs from every set but the hidden songs (-18) and the folder tree, or shows them
     * again.
     */
    public void setMusicsHidden(List<Music> musics, boolean hidden) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("hidden", hidden ? 1 : 0);
                db.update(MUSIC, values, "_id = ?", new String[]{String.valueOf(music.getId())});
                music.setHidden(hidden);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Hides the songs of a folder set (its path, or its name when it has none) or shows them
     * again.
     */
    public void setFolderHidden(MusicSet set, boolean hidden) {
        setFoldersHidden(Collections.singletonList(set), hidden);
    }

    public void setFoldersHidden(List<MusicSet> sets, boolean hidden) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                String folder = folderOf(set);
                if (folder == null) {
                    continue;
                }
                if (hidden) {
                    ContentValues values = new ContentValues();
                    values.put("path", folder);
                    db.insertWithOnConflict(HIDDEN_FOLDER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.delete(HIDDEN_FOLDER, "path = ?", new String[]{folder});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the picture of one song; null clears it.
     */
    public void setMusicAlbumPic(Music music, String picture) {
        ContentValues values = new ContentValues();
        values.put("album_pic", picture);
        updateById(music.getId(), values);
        music.setAlbumPic(picture);
    }

    /**
     * Stores the picture of an artist, album, folder or genre (null clears it); with applyAll every
     * song of the set takes it too.
     */
    public void setSetAlbumPic(MusicSet set, String picture, boolean applyAll) {
        String name = set.getId() == -6 ? folderOf(set) : set.getName();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            setSetPicture(db, set.getId(), name, picture);
            if (applyAll) {
                for (Music music : queryMusics(set, true)) {
                    ContentValues values = new ContentValues();
                    values.put("album_pic", picture);
                    db.update(MUSIC, values, "_id = ?", new String[]{String.valueOf(music.getId())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        set.setAlbumNetPath(picture);
    }

    /**
     * Writes the edits of an artist (-4), album (-5) or genre (-8) set to its songs: the new name,
     * and for an album the artist, genre and year when given (blank ones leave the songs as they
     * are); the picture follows getAlbumNetPath().
     */
    public void updateSet(MusicSet original, MusicSet edited) {
        int type = original.getId();
        if (type != -4 && type != -5 && type != -8) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String column = setColumn(type).substring(2);
            List<Music> musics = new ArrayList<>();
            List<String> args = new ArrayList<>();
            args.add(nonNull(original.getName()));
            String where = column + " = ?";
            if (type == -5 && original.getArtist() != null) {
                where += " AND artist = ?";
                args.add(original.getArtist());
            }
            try (Cursor cursor = db.rawQuery("SELECT _id FROM " + MUSIC + " WHERE " + where, args.toArray(new String[0]))) {
                while (cursor.moveToNext()) {
                    musics.add(new Music(cursor.getInt(0)));
                }
            }
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put(column, edited.getName());
                if (type == -5) {
                    if (!TextUtils.isEmpty(edited.getArtist())) {
                        values.put("artist", edited.getArtist());
                    }
                    if (!TextUtils.isEmpty(edited.getGenre())) {
                        values.put("genre", edited.getGenre());
                    }
                    if (edited.getYear() > 0) {
                        values.put("year", edited.getYear());
                    }
                }
                values.put("tags_edited", 1);
                db.update(MUSIC, values, "_id = ?", new String[]{String.valueOf(music.getId())});
            }
            db.delete(SET_PICTURE, "type = ? AND name = ?", new String[]{String.valueOf(type), nonNull(original.getName())});
            setSetPicture(db, type, edited.getName(), edited.getAlbumNetPath());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Brings the library in line with a scan: songs with a new path are inserted, known ones take
     * the scanned values (tags the user edited stay) and come back if they were marked deleted,
     * and stored songs the scan did not find whose files are gone are deleted with their playlist
     * entries. Ids are set on the given songs. Returns the number of songs added.
     */
    public int syncScannedMusics(List<Music> scanned) {
        SQLiteDatabase db = getWritableDatabase();
        Map<String, Integer> stored = new HashMap<>();
        Map<String, Boolean> edited = new HashMap<>();
        try (Cursor cursor = db.rawQuery("SELECT _id, path, tags_edited FROM " + MUSIC, null)) {
            while (cursor.moveToNext()) {
                stored.put(cursor.getString(1), cursor.getInt(0));
                edited.put(cursor.getString(1), cursor.getInt(2) == 1);
            }
        }
        int added = 0;
        long now = System.currentTimeMillis();
        Set<String> found = new HashSet<>();
        db.beginTransaction();
        try {
            for (Music music : scanned) {
                String path = music.getPath();
                if (path == null || !found.add(path)) {
                    continue;
                }
                Integer id = stored.get(path);
                if (id == null) {
                    if (music.getDateAdded() <= 0) {
                        music.setDateAdded(now);
                    }
                    long rowId = db.insert(MUSIC, null, newValues(music));
                    if (rowId != -1) {
                        music.setId((int) rowId);
                        added++;
                    }
                } else {
                    ContentValues values = scanValues(music, !Boolean.TRUE.equals(edited.get(path)));
                    db.update(MUSIC, values, "_id = ?", new String[]{String.valueOf(id)});
                    db.execSQL("UPDATE " + MUSIC + " SET status = 1 WHERE _id = ? AND status = 2", new Object[]{id});
                    music.setId(id);
                }
            }
            for (Map.Entry<String, Integer> entry : stored.entrySet()) {
                if (!found.contains(entry.getKey()) && !new File(entry.getKey()).exists()) {
                    String[] idArg = {String.valueOf(entry.getValue())};
                    db.delete(PLAYLIST_MUSIC, "music_id = ?", idArg);
                    db.delete(QUEUE, "music_id = ?", idArg);
                    db.delete(MUSIC, "_id = ?", idArg);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    private void updateById(int musicId, ContentValues values) {
        getWritableDatabase().update(MUSIC, values, "_id = ?", new String[]{String.valueOf(musicId)});
    }

    private static ContentValues newValues(Music music) {
        ContentValues values = scanValues(music, true);
        values.put("path", music.getPath());
        values.put("date_added", music.getDateAdded());
        values.put("lyric_path", music.getLyricPath());
        values.put("lyric_offset", music.getLyricOffset());
        values.put("album_pic", music.getAlbumPic());
        values.put("play_count", music.getPlayCount());
        values.put("play_time", music.getPlayTime());
        values.put("bitrate", music.getBitrate());
        values.put("sample_rate", music.getSampleRate());
        values.put("hidden", music.isHidden() ? 1 : 0);
        values.put("status", 1);
        return values;
    }

    /**
     * The values a scan reads from the file and MediaStore; tags only when withTags.
     */
    private static ContentValues scanValues(Music music, boolean withTags) {
        ContentValues values = new ContentValues();
        values.put("folder_path", nonNull(FileUtil.getParentPath(music.getPath())));
        values.put("media_id", music.getMediaId());
        values.put("album_id", music.getAlbumId());
        values.put("track", music.getTrack());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("date_modified", music.getDateModified());
        if (withTags) {
            values.put("title", music.getTitle());
            values.put("artist", music.getArtist());
            values.put("album", music.getAlbum());
            values.put("genre", music.getGenre());
            values.put("year", music.getYear());
        }
        return values;
    }

    private static ContentValues tagValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("genre", music.getGenre());
        values.put("year", music.getYear());
        values.put("album_pic", music.getAlbumPic());
        values.put("tags_edited", 1);
        return values;
    }

    private static ContentValues stateValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("status", music.getStatus());
        values.put("delete_time", music.getDeleteTime());
        values.put("play_time", music.getPlayTime());
        values.put("hidden", music.isHidden() ? 1 : 0);
        return values;
    }

    // ---------------------------------------------------------------- set pictures

    private String getSetPicture(int type, String name) {
        if (name == null) {
            return null;
        }
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT picture FROM " + SET_PICTURE
                + " WHERE type = ? AND name = ?", new String[]{String.valueOf(type), name})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private Map<String, String> getSetPictures(int type) {
        Map<String, String> pictures = new HashMap<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT name, picture FROM " + SET_PICTURE
                + " WHERE type = ?", new String[]{String.valueOf(type)})) {
            while (cursor.moveToNext()) {
                pictures.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return pictures;
    }

    private static void setSetPicture(SQLiteDatabase db, int type, String name, String picture) {
        if (name == null) {
            return;
        }
        if (picture == null) {
            db.delete(SET_PICTURE, "type = ? AND name = ?", new String[]{String.valueOf(type), name});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        values.put("picture", picture);
        db.insertWithOnConflict(SET_PICTURE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- effects

    /**
     * The effects of an equalizer type: the Custom effect (id 1) first, then the others by id.
     */
    public List<Effect> getEffects(int type) {
        List<Effect> effects = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, type, name, custom, built_in, bands FROM "
                + EFFECT + " WHERE type = ? ORDER BY _id", new String[]{String.valueOf(type)})) {
            while (cursor.moveToNext()) {
                effects.add(readEffect(cursor));
            }
        }
        return effects;
    }

    /**
     * The effect with this id of an equalizer type, or null.
     */
    public Effect getEffect(int id, int type) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, type, name, custom, built_in, bands FROM "
                + EFFECT + " WHERE _id = ? AND type = ?", new String[]{String.valueOf(id), String.valueOf(type)})) {
            return cursor.moveToFirst() ? readEffect(cursor) : null;
        }
    }

    /**
     * Stores a new effect under the next free id of its type, which is set on it.
     */
    public void insertEffect(Effect effect) {
        SQLiteDatabase db = getWritableDatabase();
        int id = 2;
        try (Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM " + EFFECT + " WHERE type = ?",
                new String[]{String.valueOf(effect.getType())})) {
            if (cursor.moveToFirst()) {
                id = Math.max(2, cursor.getInt(0) + 1);
            }
        }
        effect.setId(id);
        db.insert(EFFECT, null, effectValues(effect));
    }

    /**
     * Stores an effect's name and bands, adding its row when missing.
     */
    public void updateEffect(Effect effect) {
        getWritableDatabase().insertWithOnConflict(EFFECT, null, effectValues(effect), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteEffect(Effect effect) {
        getWritableDatabase().delete(EFFECT, "_id = ? AND type = ?",
                new String[]{String.valueOf(effect.getId()), String.valueOf(effect.getType())});
    }

    /**
     * Writes the Custom effect and the built-in presets of both equalizer types (0 with five
     * bands, 1 with ten) where they are missing.
     */
    public void restoreDefaultEffects() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int type = 0; type <= 1; type++) {
                int bands = type == 1 ? 10 : 5;
                Effect custom = new Effect(1, type, "Custom", new int[bands]);
                custom.setCustom(true);
                db.insertWithOnConflict(EFFECT, null, effectValues(custom), SQLiteDatabase.CONFLICT_IGNORE);
                for (int i = 0; i < PRESET_NAMES.length; i++) {
                    int[] levels = new int[bands];
                    for (int band = 0; band < bands; band++) {
                        // Ten bands take each five-band level twice.
                        levels[band] = PRESET_LEVELS[i][band * 5 / bands];
                    }
                    Effect preset = new Effect(i + 2, type, PRESET_NAMES[i], levels);
                    preset.setBuiltIn(true);
                    db.insertWithOnConflict(EFFECT, null, effectValues(preset), SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static Effect readEffect(Cursor cursor) {
        String[] parts = TextUtils.isEmpty(cursor.getString(5)) ? new String[0] : cursor.getString(5).split(",");
        int[] levels = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            levels[i] = Integer.parseInt(parts[i].trim());
        }
        Effect effect = new Effect(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), levels);
        effect.setCustom(cursor.getInt(3) == 1);
        effect.setBuiltIn(cursor.getInt(4) == 1);
        return effect;
    }

    private static ContentValues effectValues(Effect effect) {
        StringBuilder bands = new StringBuilder();
        for (int level : effect.getBandLevels()) {
            if (bands.length() > 0) {
                bands.append(',');
            }
            bands.append(level);
        }
        ContentValues values = new ContentValues();
        values.put("_id", effect.getId());
        values.put("type", effect.getType());
        values.put("name", effect.getName());
        values.put("custom", effect.isCustom() ? 1 : 0);
        values.put("built_in", effect.isBuiltIn() ? 1 : 0);
        values.put("bands", bands.toString());
        return values;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The folder of a folder set: its path, or its name, which is the path too.
     */
    private static String folderOf(MusicSet set) {
        return set.getPath() != null ? set.getPath() : set.getName();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
