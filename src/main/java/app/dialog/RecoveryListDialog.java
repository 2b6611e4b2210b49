/*
 * Lists the saved backup files and restores the one the user picks. loadData shows a loading text
 * and defers to the base class, whose loadInBackground and onDataLoaded hooks are overridden here
 * to call BackupManager.listBackups and fill the list. backupFiles and displayNames are filled
 * together in the same order, so a clicked position maps straight to its file. The restore runs
 * through BackgroundTasks while a LoadingDialog is shown.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;


import skin.SkinManager;

import common.LoadingDialog;

import backup.BackupManager;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import music.controller.AudioController;

import locale.LocaleUtil;

import dialog.TrackedDialog;

import base.BaseDialogFragment;

import util.ScreenUtil;
import util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * 从备份列表中恢复对话框
 */
public class RecoveryListDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Index-aligned with displayNames: backupFiles[i] is the file labelled by displayNames[i].
     * onItemClick depends on this.
     */
    private final List<File> backupFiles = new ArrayList<>();
    private final List<String> displayNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    private void restoreBackup(final File file) {
        boolean ok = BackupManager.restore(activity, file);
        if (ok) {
            // Only after a successful restore is the controller's list reloaded from playlist set
            // -1 and the change announced.
            AudioController.getInstance().updateMusicList(PlaylistDatabase.getInstance().getMusicsInSet(-1));
            AudioController.getInstance().notifyPlaylistChanged();
        }
        // Runs whether the restore succeeded or failed.
        TrackedDialog.clear();
        ToastUtil.show(activity, ok ? R.string.list_recovery_succeed : R.string.list_recovery_failed);
    }

    @Override
    protected void loadData() {
        // The empty view shows the loading text until onDataLoaded replaces it with the no-backups
        // text.
        emptyView.setText(R.string.common_loading);
        super.loadData();
    }

    @Override
    protected Object loadInBackground(Object object) {
        return BackupManager.listBackups();
    }

    @Override
    protected void onDataLoaded(Object object, Object r) {
        // If the view has not been created there is no adapter, and the loaded result is dropped.
        if (adapter != null) {
            List<File> files = (List<File>) r;
            backupFiles.clear();
            backupFiles.addAll(files);
            displayNames.clear();
            String head = activity.getString(R.string.list_backup) + " - ";
            String pattern = activity.getString(R.string.time_format);
            SimpleDateFormat format = new SimpleDateFormat(pattern, LocaleUtil.currentLocale());
            for (File file : files) {
                // Each label is the backup heading, " - ", and the file's last-modified time in
                // the locale's time format. One formatter is shared by the whole loop.
                final String name = head + format.format(new Date(file.lastModified()));
                displayNames.add(name);
            }
            adapter.notifyDataSetChanged();
            // Set only after loading, so an empty result shows the no-backups message instead of
            // the loading text.
            emptyView.setText(R.string.list_backup_empty);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
        dismiss();
        // The file is read on the UI thread before the background task, so the task only gets the
        // captured File.
        final File file = backupFiles.get(i);
        LoadingDialog.show(activity, activity.getString(R.string.list_recovering));
        BackgroundTasks.execute(() -> restoreBackup(file));
    }

    @Override
    protected int calcDialogHeight(Configuration configuration) {
        // The height is 60% of the screen width in landscape and 45% of the screen height in
        // portrait.
        return (int) (ScreenUtil.isLandscape(configuration)
                ? ScreenUtil.getScreenWidth(activity) * 0.6f
                : ScreenUtil.getScreenHeight(activity) * 0.45f);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery_list, container, false);
        emptyView = view.findViewById(R.id.music_add_empty);
        final ListView addList = view.findViewById(R.id.music_add_listview);
        addList.setEmptyView(emptyView);
        addList.setOnItemClickListener(this);
        // Backed by displayNames itself, so the clear, add and notifyDataSetChanged calls in
        // onDataLoaded reach the list. getView applies the skin to every row view it returns,
        // including recycled ones.
        adapter = new ArrayAdapter<String>(activity, R.layout.dialog_recovery_list_item, R.id.item_text, displayNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                SkinManager.getInstance().applySkin(v, RecoveryListDialog.this);
                return v;
            }
        };
        addList.setAdapter(adapter);
        loadData();
        return view;
    }
}
