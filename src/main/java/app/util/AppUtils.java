/*
 * Groups static helpers for a music player: formatting text for display, building intents to
 * launch the app, share tracks and open a store page, turning a content Uri into a file path, and
 * reading device or package state. The only shared state is a cached thread pool handed out
 * through getExecutor. getPathFromUri falls back to findPathByNameAndSize when the queried row has
 * no data column. Dialog setup goes through getDialogBuilder, and showUpdateDialog fills in that
 * config before showing it through DialogManager. Both sharing methods build a FileProvider Uri on
 * Nougat and later and a file Uri otherwise.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.plus.music.musicplayer.R;

import dialog.TrackedDialog;
import dialog.DialogManager;
import dialog.NotificationHelper;
import common.ConfigUtils;
import util.CloseUtils;
import util.LayoutDirectionUtil;
import common.ListUtils;
import lib.MarketUtils;
import app.common.StringUtil;
import util.ToastUtil;

/**
 * Holds only static helpers, and the executor below is its one piece of shared state.
 */
@SuppressLint("NewApi")
public class AppUtils {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so a burst of tasks can each
     * get its own thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The shared pool for work off the main thread.
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * Threads without a Looper get null from myLooper, so they report false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Renders milliseconds as seconds plus two hundredths digits and drops the rest. For example,
     * 12345 gives 12 and 345/10=34, so "12.34", while 1050 gives 1 and 5, padded to "1.05".
     */
    public static String formatDuration(int duration) {
        int seconds = duration / 1000;
        int mill = duration % 1000 / 10;
        return seconds + (mill < 10 ? ".0" : ".") + mill;
    }

    /**
     * Only sets with id 1, -2 or -11 get a label, and any other id yields an empty string.
     */
    public static String getSetLabel(Context context, MusicSet set) {
        if (set.getId() == 1
                || set.getId() == -2
                || set.getId() == -11) {
            String label = context.getString(R.string.clear);
            // In right-to-left layouts the name is appended raw with no space, otherwise a space
            // and the StringUtil.format result follow.
            if (LayoutDirectionUtil.isRtl(context)) {
                label += set.getName();
            } else {
                label += " " + StringUtil.format(set.getName());
            }
            return label;
        }
        return "";
    }

    /**
     * Both getters delegate to ConfigFactory, and showUpdateDialog fills in the config returned by
     * getDialogBuilder before showing it.
     */
    public static NotificationHelper.NotificationConfig getDialogConfig(Context context) {
        return ConfigFactory.createPlayerConfig(context);
    }

    public static DialogManager.DialogConfig getDialogBuilder(Context context) {
        return ConfigFactory.createDialogConfig(context);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity context, and the
     * boolean extra is there for the receiving activity to read.
     */
    public static Intent createLauncherIntent(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.putExtra("hideEnterAd", true);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClass(context, WelcomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return i;
    }

    /**
     * Colors the first occurrence of key inside raw. Only raw is lowercased, so the key must be
     * lowercase to match. For example, raw "Hello World" with key "wor" finds in=6 and out=9 and
     * colors "Wor".
     */
    public static CharSequence highlightMatch(String raw, String key, int color) {
        if (StringUtil.isEmpty(key)) {
            return raw;
        }
        int in = raw.toLowerCase().indexOf(key);
        int out = in + key.length();
        int length = raw.length();
        // A missing or out-of-range match returns raw unchanged instead of a spanned copy.
        if (in < 0 || in >= out || out > length) {
            return raw;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(raw);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        builder.setSpan(span, in, out, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * From Oreo on, the service is started as a foreground service, which must then call
     * startForeground promptly or the system stops it.
     */
    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {

        if (ConfigUtils.isOreoOrLater()) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }else {
            return PendingIntent.getService(context, requestCode, intent, flags);
        }
    }

    /**
     * Returns CALL_STATE_IDLE when the telephony service is absent or the query throws, so a
     * failure reads as no call in progress.
     */
    public static int getCallState(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                return telephony.getCallState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * True for null, empty or whitespace-only strings.
     */
    public static boolean isBlank(String value) {
        return value == null || "".equals(value.trim());
    }

    /**
     * Equal first-install and last-update times mean the package has not been updated since
     * install, and a failed lookup yields false.
     */
    public static boolean isFreshInstall(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null && packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
    }

    /**
     * Resolves a Uri to a filesystem path, or null. A file: Uri returns its path directly.
     * Otherwise the first row's DATA column is used, and if that column is absent the row's name
     * and size are matched against the external audio store.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return uri.getPath();
            }
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                if (index != -1) {
                    return cursor.getString(index);
                }
                int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                if (nameIndex != -1 && sizeIndex != -1) {
                    path = findPathByNameAndSize(context, cursor.getString(nameIndex), cursor.getLong(sizeIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early returns, so the cursor is closed after its
            // value has been read.
            CloseUtils.close(cursor);
        }
        return path;
    }

    /**
     * Returns the DATA path of the first external audio row whose display name and size both
     * match, or null when none matches or the query fails.
     */
    private static String findPathByNameAndSize(Context context, String fileName, long fileSize) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, "_display_name=? and _size = ?", new String[]{fileName, String.valueOf(fileSize)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
        }
        return path;
    }

    /**
     * A null window is ignored, otherwise the keep-screen-on flag is added or cleared.
     */
    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        Window window = activity.getWindow();
        if (window != null) {
            if (keepScreenOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Does nothing when music is null or has no path.
     */
    public static void shareMusic(Context context, Music music) {
        if (music != null && !TextUtils.isEmpty(music.getPath())) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                Uri uri = null;
                // From Nougat on, file: Uris passed to other apps throw, so a FileProvider content
                // Uri is built instead. The file Uri is used only before Nougat or if no content
                // Uri came back.
                if (ConfigUtils.isNougatOrLater()) {
                    File file = new File(music.getPath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(music.getPath()));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Excluding MainActivity keeps this app from appearing as a share target for its
                // own track.
                ComponentName componentName = new ComponentName(context, MainActivity.class);
                ComponentName[] names = new ComponentName[]{componentName};
                Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.dlg_share_music));
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, names);
                context.startActivity(chooserIntent);
            } catch (Exception e) {
                ToastUtil.show(context, R.string.share_failed);
                e.printStackTrace();
            }
        }
    }

    public static void shareMusicList(Context context, List<Music> list) {
        try {
            // Lists of more than 300 tracks are refused with a toast before any Uri is built.
            if (ListUtils.size(list) > 300) {
                ToastUtil.show(context, R.string.share_too_much_files);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uri = new ArrayList<>();
            for (Music music : list) {
                Uri u = null;
                // Makes the same Uri choice as shareMusic, once per track.
                if (ConfigUtils.isNougatOrLater()) {
                    File file = new File(music.getPath());
                    u = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (u == null) {
                    u = Uri.fromFile(new File(music.getPath()));
                }
                uri.add(u);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    public static void showUpdateDialog(final Activity activity) {
        // The tag names the dialog for DialogManager, and only the positive button gets a
        // listener.
        DialogManager.DialogConfig config = AppUtils.getDialogBuilder(activity);
        config.tag = "UpdateVersion";
        config.title = activity.getString(R.string.update_for_resource);
        config.message = activity.getString(R.string.update_for_resource_msg);
        config.positiveText = activity.getString(R.string.update_now);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears TrackedDialog before opening the store details page for this app's own
                // package.
                TrackedDialog.clear();
                MarketUtils.openUri(activity, MarketUtils.buildDetailsUri(activity.getPackageName()));
            }
        };
        DialogManager.show(activity, config);
    }

    /**
     * Returns true if an activity accepted the market details intent, and false if starting it
     * threw.
     */
    public static boolean openMarket(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();//打开一个包管理器
        Intent intent = null;
        try {
            // If the package com.android.vending has a launch intent, that intent is reused so its
            // component handles the view. Otherwise a bare intent lets the system pick a handler.
            intent = manager.getLaunchIntentForPackage("com.android.vending");//得到play商店意图
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(Intent.ACTION_VIEW);//匹配动作
        //parse解析Url得到一个Uri对象，设置给意图对象
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
