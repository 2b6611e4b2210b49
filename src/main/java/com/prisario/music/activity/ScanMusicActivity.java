/*
 * Scans the device's music into the library on request and reports what it found. A tap on the
 * start button checks the audio-read permission, asks for it when missing, and on a grant runs
 * startScan. startScan copies the folder list, reads the MediaStore on a background task through
 * queryMusics, syncs the rows into PlaylistDatabase and posts onScanFinished back to the main
 * thread. The scanning and finished flags decide what each button does. The folder list arrives
 * from ScanSettingActivity in onActivityResult under "selectPaths" and survives recreation under
 * the same key.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.util.MusicSetUtil;

import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;

import common.AppLog;
import common.FileUtil;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

import skin.SkinConfig;

import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

/**
 * Scans the device's audio into the library: the MediaStore's music, limited to the folders
 * picked in ScanSettingActivity when some are picked, is written with
 * PlaylistDatabase.syncScannedMusics off the main thread, and then every screen is told the
 * library changed. The picked folders live only as long as this screen (its saved state).
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes: the first is matched in onActivityResult, the second in the permission
     * callbacks.
     */
    private static final int REQUEST_SCAN_SETTING = 1;
    private static final int REQUEST_READ_AUDIO = 2;

    /**
     * The least time between two progress texts, in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 100L;

    /**
     * Folder paths picked in ScanSettingActivity; empty means every folder. A settings result or a
     * restored state replaces the whole list rather than merging into it.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private MusicScanProgressView progressView;
    private TextView stateText;
    private TextView folderText;
    private TextView startButton;
    /**
     * scanning holds from startScan until onScanFinished. finished stays true once a result shows;
     * it is not saved, so a recreated screen can scan again.
     */
    private boolean scanning;
    private boolean finished;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // When the base redirects to the start screen it returns true, and the saved folders are
        // not read.
        if (super.initData(savedInstanceState)) {
            return true;
        }
        if (savedInstanceState != null) {
            // The key matches onSaveInstanceState and the extra read from ScanSettingActivity's
            // result.
            ArrayList<String> paths = savedInstanceState.getStringArrayList("selectPaths");
            if (paths != null) {
                selectedPaths = paths;
            }
        }
        return false;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_music);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        progressView = findViewById(R.id.scan_progress);
        stateText = findViewById(R.id.scan_state_text);
        folderText = findViewById(R.id.scan_folder_text);
        startButton = findViewById(R.id.scan_start);
        findViewById(R.id.scan_folder_setting).setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Shows either the all-folders text or a pluralised folder count.
        updateFolderText();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_folder_setting) {
            // Picking folders is ignored during a scan, since the running task already has its own
            // copy.
            if (!scanning) {
                ScanSettingActivity.start(this, selectedPaths, REQUEST_SCAN_SETTING);
            }
        } else if (v.getId() == R.id.scan_start) {
            // After a scan the button closes the screen.
            if (finished) {
                finish();
            } else if (!scanning) {
                requestScan();
            }
        }
    }

    private void requestScan() {
        // From Android 13 audio access is its own permission; below it the storage permission
        // covers MediaStore audio.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (PermissionUtil.hasPermissions(this, permission)) {
            startScan();
        } else {
            // The answer comes back through BaseActivity's onRequestPermissionsResult, which
            // dispatches to the two callbacks below.
            PermissionUtil.request(new PermissionRequest.Builder(this, REQUEST_READ_AUDIO, permission).build());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_READ_AUDIO) {
            startScan();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_READ_AUDIO) {
            ToastUtil.show(this, R.string.scan_permission_denied);
        }
    }

    /**
     * Reads and writes on a background task. The library is written only when the MediaStore
     * could be read, and the screens are told even when this one is gone by then.
     */
    private void startScan() {
        // Set at once, so a second tap is ignored by onClick even before the disabled button
        // redraws.
        scanning = true;
        progressView.start();
        startButton.setEnabled(false);
        startButton.setText(R.string.scan_scanning);
        stateText.setText(null);
        // The background task gets its own copy of the folders, and the resolver is fetched here
        // on the main thread.
        final List<String> folders = new ArrayList<>(selectedPaths);
        final ContentResolver resolver = getContentResolver();
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Null means the MediaStore could not be read. An empty list means it was read
                // with no match, and it still goes to syncScannedMusics.
                List<Music> musics = queryMusics(resolver, folders);
                int added = 0;
                if (musics != null) {
                    added = PlaylistDatabase.getInstance().syncScannedMusics(musics);
                    AudioController.getInstance().notifyPlaylistChanged();
                }
                // A failed read reports 0 found and 0 added.
                final int found = musics == null ? 0 : musics.size();
                final int addedCount = added;
                // This runs on the main thread even when the activity was destroyed meanwhile;
                // onScanFinished checks that itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onScanFinished(found, addedCount);
                    }
                });
            }
        });
    }

    private void showProgress(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A path is skipped once scanning has ended or the activity is destroyed.
                if (scanning && !isDestroyed()) {
                    stateText.setText(path);
                }
            }
        });
    }

    private void onScanFinished(int found, int added) {
        // Cleared before the destroyed check, so the flag is reset either way.
        scanning = false;
        if (isDestroyed()) {
            return;
        }
        finished = true;
        progressView.stop();
        // For example, 120 found and 5 added fill scan_result with the formatted count of 120 and
        // the number 5.
        stateText.setText(getString(R.string.scan_result, MusicSetUtil.formatSongCount(found), added));
        startButton.setEnabled(true);
        startButton.setText(R.string.scan_done);
    }

    /**
     * The MediaStore's music files under the folders (all of them when none is given), or null
     * when the MediaStore cannot be read. Dates become milliseconds; the track keeps the number
     * within its disc; the genre is read where the platform has the column (Android 11 on).
     */
    private List<Music> queryMusics(ContentResolver resolver, List<String> folders) {
        List<String> columns = new ArrayList<>();
        columns.add(MediaStore.Audio.Media._ID);
        columns.add(MediaStore.Audio.Media.TITLE);
        columns.add(MediaStore.Audio.Media.ARTIST);
        columns.add(MediaStore.Audio.Media.ALBUM);
        columns.add(MediaStore.Audio.Media.ALBUM_ID);
        columns.add(MediaStore.Audio.Media.YEAR);
        columns.add(MediaStore.Audio.Media.TRACK);
        columns.add(MediaStore.Audio.Media.DURATION);
        columns.add(MediaStore.Audio.Media.SIZE);
        columns.add(MediaStore.Audio.Media.DATE_ADDED);
        columns.add(MediaStore.Audio.Media.DATE_MODIFIED);
        columns.add(MediaStore.Audio.Media.DATA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            columns.add(MediaStore.Audio.Media.GENRE);
        }
        List<Music> musics = new ArrayList<>();
        long lastProgress = 0;
        // Only rows flagged IS_MUSIC are read. The folder filter is applied to each row here, not
        // in the selection.
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns.toArray(new String[0]), MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null)) {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String path = getString(cursor, MediaStore.Audio.Media.DATA);
                // A row without a path can neither be matched against the folders nor stored, so
                // it is skipped.
                if (path == null || !isInFolders(path, folders)) {
                    continue;
                }
                Music music = new Music();
                music.setPath(path);
                music.setMediaId(getLong(cursor, MediaStore.Audio.Media._ID));
                String title = getString(cursor, MediaStore.Audio.Media.TITLE);
                music.setTitle(TextUtils.isEmpty(title) ? FileUtil.getBaseName(path) : title);
                music.setArtist(getString(cursor, MediaStore.Audio.Media.ARTIST));
                music.setAlbum(getString(cursor, MediaStore.Audio.Media.ALBUM));
                music.setAlbumId(getLong(cursor, MediaStore.Audio.Media.ALBUM_ID));
                music.setYear((int) getLong(cursor, MediaStore.Audio.Media.YEAR));
                // MediaStore can put the disc number in the thousands of the track value: 2005 is
                // disc 2, track 5, and % 1000 keeps 5.
                music.setTrack((int) (getLong(cursor, MediaStore.Audio.Media.TRACK) % 1000));
                music.setDuration((int) getLong(cursor, MediaStore.Audio.Media.DURATION));
                music.setSize(getLong(cursor, MediaStore.Audio.Media.SIZE));
                // The MediaStore gives these dates in seconds, so a value of 60 is stored as 60000
                // milliseconds.
                music.setDateAdded(getLong(cursor, MediaStore.Audio.Media.DATE_ADDED) * 1000L);
                music.setDateModified(getLong(cursor, MediaStore.Audio.Media.DATE_MODIFIED) * 1000L);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    music.setGenre(getString(cursor, MediaStore.Audio.Media.GENRE));
                }
                musics.add(music);
                // uptimeMillis only moves forward, so clock changes do not affect the throttle.
                // With lastProgress at 0 the first matching row posts. Later rows post only when
                // at least 100 ms have passed: rows at 1000, 1050 and 1120 ms post at 1000 and
                // 1120.
                long now = SystemClock.uptimeMillis();
                if (now - lastProgress >= PROGRESS_INTERVAL) {
                    lastProgress = now;
                    showProgress(path);
                }
            }
        } catch (RuntimeException e) {
            AppLog.error("ScanMusicActivity", e);
            return null;
        }
        return musics;
    }

    /**
     * Whether the file lies in one of the folders (or in a folder below one); true for any file
     * when there are no folders.
     */
    private static boolean isInFolders(String path, List<String> folders) {
        if (folders.isEmpty()) {
            return true;
        }
        for (String folder : folders) {
            // The trailing separator stops a match across sibling folders: /music matches
            // /music/a.mp3 but not /music2/a.mp3. A folder already ending in / is used as it is.
            if (path.startsWith(folder.endsWith("/") ? folder : folder + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The column's text, or null when the cursor lacks the column.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column outside the projection, such as GENRE below Android
        // 11.
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * The column's number, or 0 when the cursor lacks the column or it is empty.
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A null value also gives 0, so a file without a year is stored with year 0.
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    private void updateFolderText() {
        int count = selectedPaths.size();
        // getQuantityString picks the plural form by count and also fills in the count as the
        // format argument.
        folderText.setText(count == 0 ? getString(R.string.scan_all_folders)
                : getResources().getQuantityString(R.plurals.plurals_scan_folder, count, count));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without a list, keeps the current folders.
        if (requestCode == REQUEST_SCAN_SETTING && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
            if (paths != null) {
                selectedPaths = paths;
                updateFolderText();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that initData reads back.
        outState.putStringArrayList("selectPaths", selectedPaths);
    }

    /**
     * The start button looks like ScanSettingActivity's, and the progress ring takes the theme
     * colour.
     */
    @Override
    public boolean apply(SkinConfig skin, Object tag, View view) {
        // Returning true marks the view as handled, so the base is not asked. Any other tag falls
        // through to super.
        if ("scanButton".equals(tag)) {
            // The sizes are given in dp and converted to pixels for the view's display.
            ViewUtil.setBackground(view,
                    ColorUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 4.0f), DensityUtil.dp2px(view.getContext(), 1.5f),
                            skin.getThemeColor(), skin.getBackgroundColor()));
            ((TextView) view).setTextColor(skin.getTextColor());
            return true;
        } else if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(skin.getThemeColor());
            return true;
        }
        return super.apply(skin, tag, view);
    }
}
