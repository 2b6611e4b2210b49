package com.prisario.file.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.SparseArray;

import media.plus.music.musicplayer.R;

/**
 * The progress of an OperationRunner's batch, one dialog per task id, shown over its activity
 * while files are processed. It closes when the batch is done (current reaches total) or is reset
 * (-1, while an access screen is up).
 */
public class DialogProgress {
    private static final SparseArray<ProgressDialog> dialogs = new SparseArray<>();

    /**
     * Call on the main thread. Nothing shows when the runner has no activity.
     */
    public static void show(Context context, int taskId, int current, int total) {
        ProgressDialog dialog = dialogs.get(taskId);
        if (current < 0 || current >= total) {
            if (dialog != null) {
                dialogs.remove(taskId);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(context.getString(R.string.common_waiting));
            dialog.setCancelable(false);
            dialogs.put(taskId, dialog);
        }
        dialog.setMax(total);
        dialog.setProgress(current);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
