/*
 * Contract for showing the progress dialog and opening the accredit screen.
 */
package app.dialog2;

import android.content.Context;

public interface DialogHelper {
    void showProgressDialog(Context context, int arg1, int arg2, int arg3);
    void openAccreditDialog(Context context, int taskId);
}
