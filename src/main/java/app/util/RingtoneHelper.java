/*
 * Sets a song as the default phone ringtone, first asking for the system write-settings permission
 * when the platform requires it. setRingtoneFor either applies the ringtone at once, or it stores
 * the music id in pendingRingtoneId and opens the system settings screen. A later
 * handleRingtoneRequest call applies the stored id only if the permission has since been granted.
 * applyRingtone clears the pending id, then marks the media row as a ringtone and sets it as the
 * default on a background executor, showing a success or failure toast.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.prisario.music.entity.Music;

import common.AppContext;
import common.AppLog;
import common.ConfigUtils;
import util.ToastUtil;
import app.util.AppUtils;

public class RingtoneHelper {

    // Id of the music waiting for the write-settings permission, 0 if none
    private static int pendingRingtoneId;

    private static void applyRingtone(int id) {
        // Cleared before the work is queued, so a repeated handleRingtoneRequest call does not
        // apply the same id twice.
        pendingRingtoneId = 0;
        final Context context = AppContext.getInstance().getApplication();
        if (context == null) {
            return;
        }
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(id)});
                    Uri newUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                    ToastUtil.show(context, media.plus.music.musicplayer.R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (AppLog.DEBUG) {
                        e.printStackTrace();
                    }
                    ToastUtil.show(context, media.plus.music.musicplayer.R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public static void setRingtoneFor(Activity activity, Music music) {
        // Runtime write permission applies only from Android M on; below that, or when canWrite
        // already holds, the ringtone is applied directly.
        boolean useSettings = !ConfigUtils.isAtLeastM() || Settings.System.canWrite(activity);
        if (!useSettings) {
            try {
                // Stored before the settings screen opens so handleRingtoneRequest can find it; if
                // starting the activity throws, it is reset to 0 and a failure toast shows.
                pendingRingtoneId = (int) music.getMediaId();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0x4B3F);
            } catch (Exception e) {
                if (AppLog.DEBUG) {
                    e.printStackTrace();
                }
                pendingRingtoneId = 0;
                ToastUtil.show(activity, media.plus.music.musicplayer.R.string.dlg_ringtone_failed);
            }
        } else {
            applyRingtone((int) music.getMediaId());
        }
    }

    @SuppressLint("NewApi")
    public static void handleRingtoneRequest() {
        if (AppLog.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Application application = AppContext.getInstance().getApplication();
        // Does nothing while no id is pending or the permission is still missing, so it can be
        // called whenever control returns without side effects.
        if (pendingRingtoneId != 0 && ConfigUtils.isAtLeastM() && application != null && Settings.System.canWrite(application)) {
            applyRingtone(pendingRingtoneId);
        }
    }

}
