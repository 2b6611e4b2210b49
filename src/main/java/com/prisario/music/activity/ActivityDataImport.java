/*
 * Runs a data import screen where a ViewFlipper moves through pages 0 to 3 while a DataSyncTask
 * reports back through the DataSyncManager.Listener callbacks. Tapping OK creates the task once,
 * registers this activity as its listener and starts it. After that, state changes flip to page 1
 * or 2, progress updates the bar and percentage label, and completion shows page 3. Both cancel
 * buttons and the restart button end the import by cancelling any task and clearing the
 * need-import flag, then either open WelcomeActivity or end the process.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.base.activity.BActivity;

import datasync.DataSyncManager;
import datasync.DataSyncTask;
import datasync.SyncState;

import java.util.List;

import media.plus.music.musicplayer.R;

import common.AppLog;
import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityDataImport extends BActivity implements View.OnClickListener, DataSyncManager.Listener {
    private int cornerRadius;
    private ViewFlipper flipper;
    private View syncImage;
    private DataSyncTask syncTask;
    private ProgressBar progressBar;
    private TextView progressText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDataImport.class));
    }

    /**
     * Opens the app named by the free_package_name string in a new task. If that app is not
     * installed, the launch intent is null and nothing happens; any exception is only logged.
     */
    private void launchFreeApp() {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getString(R.string.free_package_name));
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            AppLog.error(getClass().getSimpleName(), e);
        }
    }

    /**
     * Changes the flipper only when the page differs, so repeated state callbacks for the same
     * page do nothing. The sync image is enabled for pages 2 and up and disabled below that; for
     * example, showPage(1) disables it.
     */
    private void showPage(int page) {
        if (this.flipper.getDisplayedChild() != page) {
            this.flipper.setDisplayedChild(page);
            this.syncImage.setEnabled(page >= 2);
        }
    }

    /**
     * This is the shared exit path. The task is cancelled first so no more callbacks reach a
     * finishing activity, and the need-import flag is cleared in both branches. With restart true
     * the activity finishes and its own process is killed; otherwise WelcomeActivity is started
     * before this screen finishes.
     */
    private void finishImport(boolean restart) {
        DataSyncTask task = this.syncTask;
        if (task != null) {
            task.cancel();
        }
        DataSyncManager.setNeedImport(this, false);
        if (restart) {
            finish();
            Process.killProcess(Process.myPid());
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    private void bindSyncButtons() {
        View cancel = findViewById(R.id.data_sync_cancel);
        cancel.setOnClickListener(this);
        // Every button background uses cornerRadius, so initView must compute it before any bind
        // method runs.
        ViewUtil.setBackground(cancel, ColorUtil.createRoundSelector(-855310, 436207616, cornerRadius));
        View ok = findViewById(R.id.data_sync_ok);
        ok.setOnClickListener(this);
        ViewUtil.setBackground(ok, ColorUtil.createRoundSelector(-16268960, 654311423, cornerRadius));
    }

    private void bindRestartButton() {
        View restart = findViewById(R.id.data_sync_restart);
        restart.setOnClickListener(this);
        ViewUtil.setBackground(restart, ColorUtil.createRoundSelector(-16268960, 654311423, cornerRadius));
    }

    private void initProgressViews() {
        progressBar = findViewById(R.id.data_sync_progress);
        // onProgress sets whole percentages, which fits the ProgressBar default maximum of 100.
        progressBar.setProgressDrawable(ColorUtil.createProgressDrawable(0x26000000, -16268960, 20));
        progressText = findViewById(R.id.data_sync_progress_text);
        progressText.setTextColor(-16268960);
    }

    private void bindOpenButtons() {
        View open = findViewById(R.id.data_sync_open);
        open.setOnClickListener(this);
        ViewUtil.setBackground(open, ColorUtil.createRoundSelector(-16268960, 654311423, cornerRadius));
        View openCancel = findViewById(R.id.data_sync_open_cancel);
        openCancel.setOnClickListener(this);
        ViewUtil.setBackground(openCancel, ColorUtil.createRoundSelector(-855310, 436207616, cornerRadius));
    }

    @Override
    public void onStateChanged(SyncState state) {
        // A state code of 0 shows page 1, and any other code shows page 2, the same page the OK
        // button shows.
        showPage(state.getCode() == 0 ? 1 : 2);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgress(float progress) {
        // Progress arrives as a fraction and is truncated to a whole percent, so 0.456 becomes 45
        // for both the bar and the label.
        int percent = (int) (progress * 100.0f);
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The 10dp radius is converted to pixels once here and reused by every button background.
        cornerRadius = DensityUtil.dp2px(this, 10.0f);
        flipper = view.findViewById(R.id.data_sync_flipper);
        syncImage = view.findViewById(R.id.data_sync_image);
        // This starts disabled explicitly because showPage(0) below changes nothing when the
        // flipper already displays child 0.
        syncImage.setEnabled(false);

        bindSyncButtons();
        bindOpenButtons();
        initProgressViews();
        bindRestartButton();

        showPage(0);
    }

    @Override
    public void onCompleted(List<SyncState.Result> events) {
        // Completion always moves to page 3, and the result list is not read.
        showPage(3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_import;
    }

    // Back navigation is ignored on this screen.
    @Override
    public void onBackPressed() {
    }

    /**
     * Both cancel buttons fall through to finishImport(false). OK reuses a single task across
     * taps, creating it only on the first tap and calling start on every tap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.data_sync_cancel && id != R.id.data_sync_open_cancel) {
            if (id == R.id.data_sync_ok) {
                showPage(2);
                if (syncTask == null) {
                    syncTask = new DataSyncTask();
                    syncTask.setListener(this);
                }
                syncTask.start();
                return;
            }
            if (id == R.id.data_sync_open) {
                launchFreeApp();
                return;
            } else {
                if (id == R.id.data_sync_restart) {
                    finishImport(true);
                    return;
                }
                return;
            }
        }
        finishImport(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels the task, if one was created, so it stops reporting to a destroyed activity.
        DataSyncTask task = this.syncTask;
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void setupStatusBar(Bundle savedInstanceState) {
        super.setupStatusBar(savedInstanceState);
        StatusBarUtil.setLightStatusBar(this, true);
    }
}
