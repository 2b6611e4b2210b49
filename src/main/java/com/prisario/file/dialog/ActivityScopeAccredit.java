package com.prisario.file.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.operation.OperationRunner;
import common.AppLog;

/**
 * A see-through screen that puts a system access request in front of the user for a waiting
 * OperationRunner (found by its task id), and hands the answer back to it: the all-files access
 * settings (Android 11 and later), or MediaStore's request to delete some items.
 */
public class ActivityScopeAccredit extends Activity {
    private static final String KEY_TASK_ID = "key_task_id";
    private static final String KEY_URIS = "key_uris";
    private static final int REQUEST_MANAGE_STORAGE = 1;
    private static final int REQUEST_DELETE = 2;

    private int taskId;

    /**
     * Opens the all-files access settings; the runner waits in grantAccess.
     */
    public static void requestManageStorage(Context context, int taskId) {
        context.startActivity(new Intent(context, ActivityScopeAccredit.class)
                .putExtra(KEY_TASK_ID, taskId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Asks the user to let the app delete these MediaStore items; the runner waits in
     * setUriResult.
     */
    public static void requestUriAccess(Context context, int taskId, List<Uri> uris) {
        context.startActivity(new Intent(context, ActivityScopeAccredit.class)
                .putExtra(KEY_TASK_ID, taskId)
                .putParcelableArrayListExtra(KEY_URIS, new ArrayList<>(uris))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra(KEY_TASK_ID, 0);
        if (savedInstanceState != null) {
            // The request is already showing; its result comes to the recreated screen.
            return;
        }
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(KEY_URIS);
        try {
            if (uris != null) {
                PendingIntent request = MediaStore.createDeleteRequest(getContentResolver(), uris);
                startIntentSenderForResult(request.getIntentSender(), REQUEST_DELETE, null, 0, 0, 0);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_MANAGE_STORAGE);
            }
        } catch (Exception e) {
            // Without a screen to ask on, the runner is told no at once.
            AppLog.error("ActivityScopeAccredit", e);
            onActivityResult(uris != null ? REQUEST_DELETE : REQUEST_MANAGE_STORAGE, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OperationRunner runner = OperationRunner.getRunner(taskId);
        if (runner != null) {
            if (requestCode == REQUEST_DELETE) {
                runner.setUriResult(resultCode == RESULT_OK);
            } else if (requestCode == REQUEST_MANAGE_STORAGE) {
                // The runner reads the grant itself, from Environment.isExternalStorageManager.
                runner.grantAccess();
            }
        }
        finish();
    }
}
