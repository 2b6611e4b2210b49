/*
 * Keeps the music player's settings in one named preference store, "music_preference", through a
 * lazily created singleton built on SharedPrefs. getInstance creates the object, runs
 * initPreferences to drop the keys in clearKeys and record the install version, and only then
 * publishes it, so callers always get an initialized store. Each setting is a getter and setter
 * pair over one key field, and the getter supplies the default used until the key is written.
 * Several keys are built by appending a set id, view type or tag id to a prefix, so one field
 * covers many stored entries, and the sort lookups fall back through shared keys before their
 * built-in defaults.
 */
package app.util;

import android.app.Application;
import android.content.pm.PackageInfo;

import common.AppContext;
import common.AppLog;
import common.ConfigUtils;
import prefs.SharedPrefs;

public class MusicPreferences extends SharedPrefs {

    /**
     * Assigned only inside the synchronized block of getInstance; volatile makes the fully
     * initialized object visible to threads that read it without taking the lock.
     */
    private static volatile MusicPreferences instance;

    private MusicPreferences() {
        super("music_preference");
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    // Initializing a local and assigning the field last means a thread on the fast
                    // path never sees an instance whose clearKeys entries are still present or
                    // whose install version is not yet recorded.
                    MusicPreferences created = new MusicPreferences();
                    created.initPreferences();
                    instance = created;
                }
            }
        }
        return instance;
    }

    // Keys removed each time the preferences are loaded
    private static final String[] clearKeys = new String[] {
            "preference_clear_preference",
            "preference_music_set",
            "preference_music_id",
            "preference_last_version",
            "preference_sleep_time",
            "preference_sleep_end_time",
            "pref_show_lyric",
            "preference_widget2x2",
            "preference_widget4x1",
            "preference_widget4x1White",
            "preference_auto_skin",
            "preference_open_count",
            "preference_desk_lrc_is_preset_type",
            "preference_last_tab",
    };

    /**
     * Runs once per process, when getInstance creates the instance. The clearKeys entries are
     * removed on every such run, so values under those names never reach any getter.
     * KEY_INSTALL_VERSION is written only when absent, so the first value stored is kept on all
     * later starts.
     */
    private void initPreferences() {
        remove(clearKeys);
        // Stores the version code of a fresh install, or 100 if the app was installed as an update
        if (!contains(KEY_INSTALL_VERSION)) {
            int installVersion = 100;
            try {
                Application context = AppContext.getInstance().getApplication();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // The two timestamps are equal only while the package has not been updated since
                // it was installed; then the current versionCode is stored, otherwise 100 stays.
                if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
                    installVersion = packageInfo.versionCode;
                }
            } catch (Exception e) {
                // A failed package lookup is logged and 100 is still stored, so the lookup is not
                // retried on later starts.
                AppLog.logError(MusicPreferences.class.getSimpleName(), e);
            }
            putInt(KEY_INSTALL_VERSION, installVersion);
        }
    }

    public void setPlayMode(int mode) {
        putInt(playMode, mode);
    }

    public int getPlayMode() {
        // Returns 1 until setPlayMode writes a value.
        return getInt(playMode, 1);
    }

    public void setSortStyle(int id, String value) {
        // The key is the prefix plus the set id, e.g. id -3 gives "pref_sort_style-3", so each set
        // keeps its own sort style.
        putString(sortStylePre + id, value);
    }

    public String getSortStyle(int id) {
        // Picks a default in priority order, then returns the per-set value if one was saved.
        // Example: id -3 with the recent-add key saved as "title" returns "title" unless
        // "pref_sort_style-3" exists; id -5 with no shared key gives "track"; id -3 with neither
        // shared key keeps "date"; any other id with nothing saved gives "title".
        String defValue = "date";
        // -3 is the recently added set
        boolean isRecentAdd = id == -3;
        if (isRecentAdd && contains(sortStyleRecentAddKey)) {
            defValue = getString(sortStyleRecentAddKey, "date");
        } else if (contains(sortStyleKey)) {
            defValue = getString(sortStyleKey, "title");
        } else if (id == -5) {
            defValue = "track";
        } else if (!isRecentAdd) {
            defValue = "title";
        }
        return getString(sortStylePre + id, defValue);
    }

    public void setSortReverse(int id, boolean reverse) {
        putBoolean(sortReversePre + id, reverse);
    }

    public boolean isSortReverse(int id) {
        // Default is false unless a shared key exists: the recent-add key for id -3, otherwise the
        // bare sortReverseKey; a per-set value from setSortReverse overrides both.
        boolean isRecentAdd = id == -3;
        boolean defValue = false;
        if (isRecentAdd && contains(sortReverseRecentAddKey)) {
            defValue = getBoolean(sortReverseRecentAddKey, true);
        } else if (contains(sortReverseKey)) {
            defValue = getBoolean(sortReverseKey, false);
        }
        return getBoolean(sortReversePre + id, defValue);
    }

    public void resetSortPreference(int id) {
        // Removes only the two per-set keys, so the next getSortStyle and isSortReverse calls fall
        // back to the shared keys or the built-in defaults.
        remove(sortStylePre + id, sortReversePre + id);
    }

    public void setViewAs(int type, int value) {
        // Key is viewAs plus the type number, e.g. type 2 stores under "preference_view_as2";
        // getViewAs returns 0 for a type never written.
        putInt(viewAs + type, value);
    }

    public int getViewAs(int type) {
        return getInt(viewAs + type, 0);
    }

    public void setSlidingSwitch(boolean value) {
        putBoolean(slidingSwitchKey, value);
    }

    public boolean isSlidingSwitch() {
        // Returns true until setSlidingSwitch writes a value.
        return getBoolean(slidingSwitchKey, true);
    }

    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey, false);
    }

    public void setIgnoreRingtone(boolean value) {
        putBoolean(ignoreRingtoneKey, value);
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(ignoreRingtoneKey, false);
    }

    public String trackClickOperationKey() {
        // Returns the key name rather than a value, so callers can refer to the stored key without
        // repeating the string.
        return SKEY_TRACK_CLICK_OPERATION;
    }

    public boolean isTrackClickOperation() {
        return getBoolean(SKEY_TRACK_CLICK_OPERATION, false);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(SKEY_HEADSET_CONTROL_ALLOW, true);
    }

    public boolean isClickAddQueue() {
        return getBoolean(SKEY_CLICK_ADD_QUEUE, false);
    }

    public void setGideShown(int id, boolean value) {
        // Each id gets its own key, e.g. id 3 stores under "preference_gide_3"; isGideShown
        // returns true for an id never written.
        putBoolean(gideKey + id, value);
    }

    public boolean isGideShown(int id) {
        return getBoolean(gideKey + id, true);
    }

    public void setThemeDialog(boolean value) {
        putBoolean(SKEY_THEME_DIALOG, value);
    }

    public boolean isThemeDialog() {
        return getBoolean(SKEY_THEME_DIALOG, true);
    }

    public boolean isReplaySong() {
        return getBoolean(replayKey, false);
    }

    public void setLockScreen(boolean value) {
        putBoolean(lockKey, value);
    }

    public boolean isLockScreen() {
        // The default is the inverse of ConfigUtils.isLockScreenDisabledByDefault, so the value
        // before any setLockScreen call is decided there.
        return getBoolean(lockKey, !ConfigUtils.isLockScreenDisabledByDefault());
    }

    public void setLockPermission(boolean value) {
        putBoolean(SKEY_LOCK_PERMISSION, value);
    }

    public boolean isLockPermission() {
        return getBoolean(SKEY_LOCK_PERMISSION, true);
    }

    public void setDriveWarning(boolean value) {
        putBoolean(driverKey, value);
    }

    public boolean isDriveWarning() {
        return getBoolean(driverKey, true);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeKey, false);
    }

    public void setFirstStart(boolean value) {
        putBoolean(SKEY_FIRST_START, value);
    }

    public boolean isFirstStart() {
        return getBoolean(SKEY_FIRST_START, true);
    }

    public void setShortcutPermission(boolean value) {
        putBoolean(SKEY_SHORTCUT_PERMISSION, value);
    }

    public boolean isShortcutPermission() {
        return getBoolean(SKEY_SHORTCUT_PERMISSION, true);
    }

    public boolean isUseEnglish() {
        return getBoolean(SKEY_USE_ENGLISH, false);
    }

    public void setExcludeSize(int size) {
        putInt(excludeSizeKey, size);
    }

    public int getExcludeSize() {
        // Default is 50 * 1024 = 51200 until setExcludeSize writes another value.
        return getInt(excludeSizeKey, 50 * 1024);
    }

    public void setExcludeDuration(int duration) {
        putInt(excludeDurationKey, duration);
    }

    public int getExcludeDuration() {
        // Default is 60 * 1000 = 60000 until setExcludeDuration writes another value.
        return getInt(excludeDurationKey, 60 * 1000);
    }

    public void setExcludeBySize(boolean value) {
        putBoolean(excludeBySizeKey, value);
    }

    public boolean isExcludeBySize() {
        return getBoolean(excludeBySizeKey, true);
    }

    public void setIgnore60Seconds(boolean value) {
        putBoolean(ignore60Key, value);
    }

    public boolean isIgnore60Seconds() {
        return getBoolean(ignore60Key, false);
    }

    public void setMusicProgress(int musicSetId, int position) {
        // Stores both numbers in one string joined by '&', e.g. set -2 at position 37 becomes
        // "-2&37", so getMusicProgress reads them back together.
        putString(pre_music_progress_key, musicSetId + "&" + position);
    }

    /**
     * Returns {set id, position}: {-1, 0} when nothing was saved or the string does not split into
     * exactly two parts, while "-2&37" gives {-2, 37}. A part that is not a decimal int makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public int[] getMusicProgress() {
        String musicProgress = getString(pre_music_progress_key, null);
        int[] result = new int[] {-1, 0};
        if (musicProgress != null) {
            String[] tmp = musicProgress.split("&");
            if (tmp.length == 2) {
                result[0] = Integer.parseInt(tmp[0]);
                result[1] = Integer.parseInt(tmp[1]);
            }
        }

        return result;
    }

    public void setEqLastTab(int value) {
        putInt(KEY_EQ_LAST_TAB, value);
    }

    public int getEqLastTab() {
        return getInt(KEY_EQ_LAST_TAB, 0);
    }

    public void setAfterTimerOperation(int value) {
        putInt(SKEY_AFTER_TIMER_OPERATION, value);
    }

    public int getAfterTimerOperation() {
        // Returns 1 until setAfterTimerOperation writes a value.
        return getInt(SKEY_AFTER_TIMER_OPERATION, 1);
    }

    public void setTimerAfterPlay(boolean value) {
        putBoolean(SKEY_TIMER_AFTER_PLAY, value);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(SKEY_TIMER_AFTER_PLAY, false);
    }

    public void setPlaylistAddPosition(int pos) {
        putInt(pre_playlist_add_position, pos);
    }

    public int getPlaylistAddPosition() {
        // Returns 1 until setPlaylistAddPosition writes a value.
        return getInt(pre_playlist_add_position, 1);
    }

    public void setDeskLrcNormalColor(int position) {
        putInt(pre_desk_lrc_custom_font_color_key, position);
    }

    public int getDeskLrcNormalColor() {
        return getInt(pre_desk_lrc_custom_font_color_key, 0);
    }

    public void setDeskLrcCurrentColor(int position) {
        putInt(pre_desk_lrc_custom_current_font_color_key, position);
    }

    public int getDeskLrcCurrentColor() {
        return getInt(pre_desk_lrc_custom_current_font_color_key, 0);
    }

    public void setDeskLrcLock(boolean value) {
        putBoolean(pre_desk_lrc_lock_key, value);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(pre_desk_lrc_lock_key, false);
    }

    public void setDeskLrcPosition(int value) {
        putInt(pre_desk_lrc_locate, value);
    }

    public int getDeskLrcPosition(int defValue) {
        // The caller supplies the default, so the fallback position is decided where the value is
        // used.
        return getInt(pre_desk_lrc_locate, defValue);
    }

    public void setDeskLrcSize(int value) {
        putInt(pre_desk_lrc_size_key, value);
    }

    public int getDeskLrcSize() {
        // Returns 16 until setDeskLrcSize writes a value.
        return getInt(pre_desk_lrc_size_key, 16);
    }

    public void setDeskLrcAlpha(float value) {
        putFloat(pre_desk_lrc_alpha_key, value);
    }

    public float getDeskLrcAlpha() {
        // Returns 1f until setDeskLrcAlpha writes a value.
        return getFloat(pre_desk_lrc_alpha_key, 1f);
    }

    public void setDeskLrcPresetColor(int position) {
        putInt(desk_lrc_preset_color_key, position);
    }

    public int getDeskLrcPresetColor() {
        return getInt(desk_lrc_preset_color_key, 0);
    }

    public void setMaxPlaylistTime(long value) {
        putLong(max_playlist_time_key, value);
    }

    public long getMaxPlaylistTime() {
        return getLong(max_playlist_time_key, 0);
    }

    public void setShowShuffleButton(boolean value) {
        putBoolean(show_shuffle_button_key, value);
    }

    public String showShuffleButtonKey() {
        // Returns the base key that setShowShuffleButton writes; the per-id entries append "_" and
        // the id to it.
        return show_shuffle_button_key;
    }

    public void setShuffleButtonShown(int id, boolean value) {
        putBoolean(show_shuffle_button_key + "_" + id, value);
    }

    public String shuffleButtonKeyFor(int id) {
        // Builds the same key that isShowShuffleButton and setShuffleButtonShown use, e.g. id 5
        // gives "preference_show_shuffle_button_5".
        return show_shuffle_button_key + "_" + id;
    }

    public boolean isShowShuffleButton(int id) {
        // True for any id never written; only the per-id key is read, not the base key from
        // setShowShuffleButton.
        return getBoolean(show_shuffle_button_key + "_" + id, true);
    }

    public void setFolderSortStyle(String value) {
        putString(folderSortStyleKey, value);
    }

    public String getFolderSortStyle() {
        return getString(folderSortStyleKey, "name");
    }

    public void setFolderSortReverse(boolean value) {
        putBoolean(folderSortReverseKey, value);
    }

    public boolean isFolderSortReverse() {
        return getBoolean(folderSortReverseKey, false);
    }

    public void setDesktopLyricsShown(boolean value) {
        putBoolean(desk_lyrics_show_key, value);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(desk_lyrics_show_key, false);
    }

    public void setLyricTextSize(int size) {
        putInt(lyricSizeKey, size);
    }

    public int getLyricTextSize() {
        return getInt(lyricSizeKey, 16);
    }

    public void setLyricColor(int color) {
        putInt(lyricColorKey, color);
    }

    public int getLyricColor() {
        return getInt(lyricColorKey, 0xFFFFDB65);
    }

    // tab
    public void setTabId(int tabId) {
        putInt(tabIdKey, tabId);
    }

    public int getTabId() {
        return getInt(tabIdKey, 0);
    }

    public void setLastTab(String value) {
        putString(tabKey, value);
    }

    public String getLastTab() {
        // Returns null until setLastTab stores a value.
        return getString(tabKey, null);
    }

    public void setAlbumSortStyle(String value) {
        putString(albumSortStyleKey, value);
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey, "album");
    }

    public void setAlbumSortReverse(boolean value) {
        putBoolean(albumSortReverseKey, value);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey, false);
    }

    public void setArtistSortStyle(String value) {
        putString(artistSortStyleKey, value);
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey, "artist");
    }

    public void setArtistSortReverse(boolean value) {
        putBoolean(artistSortReverseKey, value);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey, false);
    }

    public void setLockTimeFormat(int value) {
        putInt(lockTimeFormatKey, value);
    }

    public int getLockTimeFormat() {
        return getInt(lockTimeFormatKey, 2);
    }

    public int getDefaultDisplayMode() {
        // Always 0; no stored key backs it.
        return 0;
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey, true);
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey, false);
    }

    public int getInstallVersion() {
        // Reads the value initPreferences stored. 100 covers an install that was updated
        // afterwards and a failed package lookup.
        return getInt(KEY_INSTALL_VERSION, 100);
    }

    public int getQueueSearchMode() {
        // The default depends on the install version: above 700 gives 1, otherwise 0. For example,
        // a stored 100 gives 0 until a value exists under KEY_QUEUE_FOR_SEARCHING.
        return getInt(KEY_QUEUE_FOR_SEARCHING, getInstallVersion() > 700 ? 1 : 0);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(SKEY_HEADSET_IN_PLAY, false);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(SKEY_HEADSET_OUT_STOP, true);
    }

    /**
     * The strings below are the names values are stored under. Renaming one leaves values saved
     * under the old name unread, and its getter then returns only the default.
     */
    private final static String KEY_QUEUE_FOR_SEARCHING = "queue_for_searching";

    private String excludeSizeKey = "pref_exclude_music_size";
    private String excludeDurationKey = "pref_exclude_music_duration";
    private String excludeBySizeKey = "pref_exclude_music_by_size";
    private String ignore60Key = "pref_ignore_60seconds_music";
    private String shakeKey = "preference_shake_change_music";
    private String ignoreRingtoneKey = "pref_ignore_rington";
    private String slidingSwitchKey = "preference_sliding_switch";
    private String tabKey = "preference_tab";
    private String tabIdKey = "preference_tab_id";
    private String sortReverseKey = "pref_sort_reverse";
    /**
     * sortStyleKey and sortStylePre hold the same text, and sortReverseKey and sortReversePre do
     * too. One of each pair is read alone as the shared fallback; the other has set ids appended.
     */
    private String sortStyleKey = "pref_sort_style";
    private String sortStylePre = "pref_sort_style";
    private String sortReversePre = "pref_sort_reverse";
    private String pre_music_progress_key = "preference_music_progress";
    private String sortStyleRecentAddKey = "pref_sort_recent_add_style";
    private String sortReverseRecentAddKey = "pref_sort_recent_add_reverse";
    private String volumeFadeKey = "preference_volume_fade";
    private String albumSortReverseKey = "pref_album_sort_reverse";
    private String albumSortStyleKey = "pref_album_sort_style";
    private String artistSortStyleKey = "pref_artist_sort_style";
    private String artistSortReverseKey = "pref_artist_sort_reverse";
    private String folderSortStyleKey = "pref_folder_sort_style";
    private String folderSortReverseKey = "pref_folder_sort_reverse";
    private String lockTimeFormatKey = "preference_lock_time_format";
    private String lockKey = "preference_lock_screen";

    private String viewAs = "preference_view_as";
    private String playMode = "preference_play_mode";
    private String replayKey = "preference_replay_song";

    private String desk_lyrics_show_key = "show_desktop_lyrics";

    private String max_playlist_time_key = "preference_max_playlist_time";

    private String show_shuffle_button_key = "preference_show_shuffle_button";

    private String pre_desk_lrc_custom_font_color_key = "preference_desk_lrc_custom_normal_color_position";
    private String pre_desk_lrc_custom_current_font_color_key = "preference_desk_lrc_custom_current_color_position";

    private String pre_desk_lrc_lock_key = "preference_desk_lrc_lock";
    private String pre_desk_lrc_locate = "desk_lrc_position";

    private String desk_lrc_preset_color_key = "preference_desk_lrc_preset_color_position";
    private String pre_desk_lrc_size_key = "preference_desk_lrc_size";
    private String pre_desk_lrc_alpha_key = "preference_desk_lrc_alpha";

    private String shakeLevelKey = "preference_shake_level";

    private String driverKey = "preference_drive_warning";

    private String bluetoothAutoStartKey = "preference_bluetooth_auto_start";
    private String bluetoothAutoStopKey = "preference_bluetooth_auto_stop";

    private String lyricSizeKey = "preference_lyric_text_size";
    private String lyricColorKey = "preference_lyric_color";

    private final static String SKEY_THEME_DIALOG = "theme_dialog";
    private final static String SKEY_FIRST_START = "preference_first_start";
    private final static String SKEY_SHORTCUT_PERMISSION = "preference_shortcut_permission";
    private static final String SKEY_LOCK_PERMISSION = "preference_lock_permission";
    private static final String SKEY_HEADSET_CONTROL_ALLOW = "preference_headset_control_allow";
    private static final String SKEY_HEADSET_IN_PLAY = "preference_headset_in_play";
    private static final String SKEY_HEADSET_OUT_STOP = "preference_headset_out_stop";
    private static final String SKEY_CLICK_ADD_QUEUE = "preference_click_add_queue";
    private static final String SKEY_AFTER_TIMER_OPERATION = "preference_after_timer_operation";
    private static final String SKEY_TIMER_AFTER_PLAY = "preference_timer_after_play";
    private static final String KEY_EQ_LAST_TAB = "preference_eq_last_tab";
    private final static String pre_playlist_add_position = "preference_playlist_add_position";
    /**
     * The id is appended directly after the trailing underscore.
     */
    private final static String gideKey = "preference_gide_";
    /**
     * Written by initPreferences; no setter in this class writes it.
     */
    private static final String KEY_INSTALL_VERSION = "install_version";
    private static final String SKEY_TRACK_CLICK_OPERATION = "preference_track_click_operation";
    private static final String SKEY_USE_ENGLISH = "preference_use_english";

    public final void setPlaySpeed(float value) {
        putFloat(KEY_PLAY_SPEED, value);
    }

    private final static String KEY_PLAY_SPEED = "preference_play_speed";

    public final float getPlaySpeed() {
        // Returns 1f until setPlaySpeed writes a value.
        return getFloat(KEY_PLAY_SPEED, 1f);
    }

    public final void setPlayPitch(float value) {
        putFloat(KEY_PLAY_PITCH, value);
    }

    private final static String KEY_PLAY_PITCH = "preference_play_pitch";

    public final float getPlayPitch() {
        // Returns 1f until setPlayPitch writes a value.
        return getFloat(KEY_PLAY_PITCH, 1f);
    }

    public final void setShakeLevel(float shakeLevel) {
        this.putFloat(this.shakeLevelKey, shakeLevel);
    }

    public final float getShakeLevel() {
        // Returns 0.5f until setShakeLevel writes a value.
        return this.getFloat(this.shakeLevelKey, 0.5f);
    }

}
