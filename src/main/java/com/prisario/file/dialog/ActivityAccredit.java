package com.prisario.file.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.operation.OperationRunner;
import common.AppLog;
import storage.PermissionStore;

import media.plus.music.musicplayer.R;

/**
 * A see-through screen that asks for access to the SD card for a waiting OperationRunner (found by
 * the "key_task_id" extra): it explains why, then lets the user pick the card in the system's
 * folder picker. The granted tree is kept in PermissionStore; either way the runner goes on, and
 * retries the file once if access was granted.
 */
public class ActivityAccredit extends Activity {
    private static final int REQUEST_OPEN_TREE = 1;

    private int taskId;

    private boolean pickerOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra("key_task_id", 0);
        if (savedInstanceState != null && savedInstanceState.getBoolean("picker_open")) {
            pickerOpen = true;
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.accredit_title)
                .setMessage(R.string.accredit_message)
                .setPositiveButton(R.string.permission_open, (dialog, which) -> openTree())
                .setNegativeButton(R.string.cancel, (dialog, which) -> done())
                .setOnCancelListener(dialog -> done())
                .show();
    }

    private void openTree() {
        try {
            pickerOpen = true;
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_OPEN_TREE);
        } catch (Exception e) {
            AppLog.error("ActivityAccredit", e);
            done();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("picker_open", pickerOpen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_TREE) {
            Uri treeUri = data == null ? null : data.getData();
            if (resultCode == RESULT_OK && treeUri != null) {
                try {
                    getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    PermissionStore.getInstance().setTreeUri(treeUri.toString());
                } catch (Exception e) {
                    AppLog.error("ActivityAccredit", e);
                }
            }
            done();
        }
    }

    /**
     * Lets the runner go on and closes the screen.
     */
    private void done() {
        OperationRunner runner = OperationRunner.getRunner(taskId);
        if (runner != null) {
            runner.markReady();
        }
        finish();
    }
}
