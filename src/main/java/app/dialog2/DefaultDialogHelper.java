/*
 * Default DialogHelper that forwards progress dialog requests to DialogProgress and opens the
 * accredit screen as an activity started from any Context.
 */
package app.dialog2;

import android.content.Context;
import android.content.Intent;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.dialog.DialogProgress;

public class DefaultDialogHelper implements DialogHelper {
    public void showProgressDialog(Context context, int arg1, int arg2, int arg3) {
        DialogProgress.show(context, arg1, arg2, arg3);
    }

    public void openAccreditDialog(Context context, int taskId) {
        Intent intent = new Intent(context, ActivityAccredit.class);
        // The task id travels as the "key_task_id" extra on the intent that starts the accredit
        // screen.
        intent.putExtra("key_task_id", taskId);
        intent.setFlags(268435456);
        context.startActivity(intent);
    }
}
