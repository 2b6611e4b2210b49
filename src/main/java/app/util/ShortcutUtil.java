/*
 * Publishes the app's launcher shortcuts and turns incoming intents into playback. createShortcuts
 * registers four fixed dynamic shortcuts. addToHomeScreen loads a music set's artwork, and
 * pinMusicSetShortcut requests a pinned shortcut whose intent carries the set as JSON, falling
 * back to a drawn category icon when there is no artwork. On launch, handleShortcutIntent forwards
 * that shortcut intent to ActivityShortcutLauncher and sends shared or data-bearing intents to
 * handleMusicUri. handleMusicUri resolves the file path to a track ID, scanning the file first
 * when the database has no match, and plays it. The "show_shortcut_permission" preference links
 * the permission dialog to later pin requests.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.database.PlaylistDatabase;
import dialog.TrackedDialog;
import dialog.DialogManager;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import permission.PermissionManager;
import permission.PermissionResult;
import music.controller.AudioController;
import query.MusicQueryHelper;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import common.AppLog;
import common.ConfigUtils;
import common.FileUtil;
import util.ScreenUtil;
import util.ToastUtil;

/**
 * 快捷方式工具类
 */
public class ShortcutUtil {

    /**
     * Registers dynamic shortcuts for shuffle, continue play, recent added and search. Each one is
     * an intent to ActivityShortcutLauncher, told apart by its action and carrying
     * hideEnterAd=true.
     */
    public static void createShortcuts(Context context) {
        // Dynamic shortcuts need API 25 (N_MR1), so older systems get none.
        if (!ConfigUtils.isAtLeastSdk(Build.VERSION_CODES.N_MR1)) {
            return;
        }
        try {
            // Any existing dynamic shortcut means the list was already published. It is therefore
            // built only once, and its labels are not refreshed later, for example after a
            // language change.
            if (!ShortcutManagerCompat.getDynamicShortcuts(context).isEmpty()) {
                return;
            }
            List<ShortcutInfoCompat> shortcuts = new ArrayList<>(4);
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_shuffle_all").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_shuffle_all))
                    .setShortLabel(context.getString(R.string.shortcut_shuffle_all)).setLongLabel(context.getString(R.string.shortcut_shuffle_all)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_SHUFFLE").putExtra("hideEnterAd", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).build());

            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_continue_play").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_continue_play))
                    .setShortLabel(context.getString(R.string.shortcut_continue_play))
                    .setLongLabel(context.getString(R.string.shortcut_continue_play)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_PLAY").putExtra("hideEnterAd", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).build());

            // Unlike the two above, this intent and the search intent set no launch flags.
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_recent_added").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_recent_added))
                    .setShortLabel(context.getString(R.string.shortcut_recent_added))
                    .setLongLabel(context.getString(R.string.shortcut_recent_added))
                    .setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_RECENT_ADDED").putExtra("hideEnterAd", true)).build());

            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_search_songs").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search_songs))
                    .setShortLabel(context.getString(R.string.shortcut_search_songs))
                    .setLongLabel(context.getString(R.string.shortcut_search_songs))
                    .setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_SEARCH").putExtra("hideEnterAd", true)).build());

            // Any exception while building or publishing is logged and swallowed, which leaves the
            // shortcuts unregistered until the next call.
            ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
        } catch (Exception e1) {
            AppLog.error("ShortcutUtil", e1);
        }
    }

    /**
     * Starts pinning a home-screen shortcut for musicSet. The pin request happens later, in the
     * image callback, not before this method returns.
     */
    public static void addToHomeScreen(Activity context, MusicSet musicSet) {
        if (AppLog.DEBUG) {
            Log.e("ShortcutUtil", "addToHomeScreen:" + musicSet.getName());
        }
        PermissionManager cloudBridge = PermissionManager.getInstance();
        PermissionResult library = cloudBridge.check(context, 16);
        // Status 1 always prompts. Status 2 prompts only until the user taps the dialog's grant
        // button, which clears the preference. In both cases this request is dropped, and pinning
        // needs a new call once the permission is handled.
        if (library.getStatus() == 1 || (library.getStatus() == 2 && MusicPreferences.getInstance().getBoolean("show_shortcut_permission", true))) {
            showShortcutPermissionDialog(context, cloudBridge, library);
            return;
        }
        // The icon is a square one fifth of the screen width, so a 1080 px wide screen gives 216 x
        // 216.
        int bitmapSize = ScreenUtil.getScreenWidth(context) / 5;
        // The application context is captured so that the pending image load does not hold on to
        // the Activity.
        final Context appContext = context.getApplicationContext();
        MusicImageLoader.loadSetBitmap(appContext, new CustomTarget<Bitmap>(bitmapSize, bitmapSize) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                pinMusicSetShortcut(appContext, musicSet, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load passes null, so pinMusicSetShortcut draws the category icon
                // instead. Success and failure both end in a pin request.
                pinMusicSetShortcut(appContext, musicSet, null);
            }

            // Nothing needs releasing here, because the bitmap goes straight to the shortcut and
            // is not kept.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        }, musicSet, bitmapSize);
    }

    /**
     * Builds and requests a pinned shortcut. When bitmap is null, the set's category icon is
     * rendered at one fifth of the screen width instead.
     */
    public static void pinMusicSetShortcut(Context context, MusicSet musicSet, Bitmap bitmap) {
        if (bitmap == null) {
            int iconSize = ScreenUtil.getScreenWidth(context) / 5;
            bitmap = createIconBitmap(context, IconResources.categoryIcon(musicSet.getId(), true), iconSize);
        }
        // The bitmap can still be null here only when the fallback bitmap could not be allocated.
        if (bitmap == null) {
            ToastUtil.show(context, R.string.failed);
            return;
        }
        IconCompat iconCompat = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("hideEnterAd", true);
        // These two extras are what handleShortcutIntent reads back when the shortcut is launched.
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", MusicSetUtil.toJson(musicSet));
        try {
            // A set with ID -6 is labelled with the result of FileUtil.getFileName on its name.
            // Every other set uses its name unchanged.
            String shortLabel = musicSet.getId() == -6 ? FileUtil.getFileName(musicSet.getName()) : musicSet.getName();
            // This action must match the ACTION_SHORTCUT case in handleShortcutIntent. Otherwise
            // the launch falls to the default branch, which returns false because this intent has
            // no data.
            intent.setAction("com.prisario.music.ACTION_SHORTCUT");
            // The shortcut ID joins the prefix, the set ID and the name, so ID 3 named Rock gives
            // music_set3Rock and the same set always maps to the same ID. requestPinShortcut
            // returns false when the launcher does not support pinning, which leads to the failure
            // toast.
            if (!ShortcutManagerCompat.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, "music_set" + musicSet.getId() + musicSet.getName()).setIcon(iconCompat).setShortLabel(shortLabel).setIntent(intent).build(), null)) {
                ToastUtil.show(context, R.string.failed);
            }
        } catch (Exception e1) {
            AppLog.error("ShortcutUtil", e1);
        }
    }

    /**
     * Renders a drawable resource into a square RGB_565 bitmap. It returns null only when
     * allocation fails; if drawing throws partway, the bitmap is still returned.
     */
    private static Bitmap createIconBitmap(Context context, int resId, int iconSize) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.RGB_565);
            Drawable drawable = AppCompatResources.getDrawable(context, resId);
            drawable.setBounds(0, 0, iconSize, iconSize);
            Canvas canvas = new Canvas(bitmap);
            // RGB_565 has no alpha channel, so the canvas is first filled with an opaque color,
            // which shows through transparent areas of the drawable.
            canvas.drawColor(0xff252525);
            drawable.draw(canvas);
        } catch (Exception | OutOfMemoryError e1) {
            AppLog.error("ShortcutUtil", e1);
        }
        return bitmap;
    }

    /**
     * Returns true when the intent was consumed as a shortcut or music launch, and false when it
     * was not handled here.
     */
    public static boolean handleShortcutIntent(BaseActivity activity, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if (AppLog.DEBUG) {
            Log.e("ShortcutUtil", "handleShortcutIntent action:" + intent.getAction() + " data:" + intent.getData());
        }
        // Activities relaunched from the recents list receive their original intent again.
        // Skipping those stops a shortcut or a shared file from replaying.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (AppLog.DEBUG) {
                Log.e("ShortcutUtil", "handleShortcutIntent error: Start from recent");
            }
            return false;
        }
        Uri uri;
        switch (intent.getAction()) {
            case "com.prisario.music.ACTION_SHORTCUT":
                String extraType = intent.getStringExtra("extra_type");
                String extraData = intent.getStringExtra("extra_data");
                // The intent is consumed even when either extra is missing, so such a shortcut
                // opens nothing but still returns true.
                if (extraType != null && extraData != null) {
                    ActivityShortcutLauncher.start(activity, extraType, extraData);
                    // This is called only on the forwarding path, so the pending-interstitial flag
                    // is left unchanged when the extras are missing.
                    AdHelper.setPendingInterstitial(false);
                    return true;
                }
                return true;
            case Intent.ACTION_SEND:
                // For a share, the audio arrives in EXTRA_STREAM rather than in the data URI. A
                // share without a stream is consumed without playing anything.
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri == null) {
                    return true;
                }
                break;
            default:
                // Any other action, such as a view intent, is handled only when it carries a data
                // URI.
                if (intent.getData() != null) {
                    uri = intent.getData();
                    break;
                } else {
                    return false;
                }
        }
        // The result of handleMusicUri is ignored, so once a URI is found the intent counts as
        // handled even if the path cannot be resolved.
        handleMusicUri(activity, uri);
        return true;
    }

    /**
     * Resolves uri to a file path and plays it, returning false only when no path can be derived.
     * A true result does not mean playback started, because the scan branch finishes
     * asynchronously.
     */
    private static boolean handleMusicUri(Context context, Uri uri) {
        String path = AppUtils.getPathFromUri(context, uri);
        if (AppLog.DEBUG) {
            Log.e("ShortcutUtil", "Intent path:" + path);
        }
        if (path == null) {
            ToastUtil.show(context, R.string.music_not_scanned);
            return false;
        }
        int musicId = PlaylistDatabase.getInstance().getMusicIdByPath(path);
        // A -1 ID sends the file through the media scanner first, and the track is then queried
        // from the URI the scanner reports.
        if (musicId == -1) {
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"audio/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Music music = MusicQueryHelper.getInstance().queryMusic(context, uri);
                    if (music == null) {
                        ToastUtil.show(context, R.string.music_not_scanned);
                    } else {
                        // Both branches pass the set from MusicSetUtil.createTracksSet together
                        // with the track to playFromSet, then call play.
                        AudioController.getInstance().playFromSet(MusicSetUtil.createTracksSet(context), music);
                        AudioController.getInstance().play();
                    }
                }
            });
        } else {
            // With a known ID, the Music is built from the ID alone and playback starts
            // immediately.
            AudioController.getInstance().playFromSet(MusicSetUtil.createTracksSet(context), new Music(musicId));
            AudioController.getInstance().play();
        }
        return true;
    }

    /**
     * Reports whether the intent is a share or carries data, using the same null and recents
     * checks as handleShortcutIntent. An ACTION_SEND without a stream still returns true here,
     * while the shortcut action without data returns false.
     */
    public static boolean isMusicIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (AppLog.DEBUG) {
                Log.e("ShortcutUtil", "isActionMatched error: Start from recent");
            }
            return false;
        }
        return Intent.ACTION_SEND.equals(intent.getAction()) || intent.getData() != null;
    }

    /**
     * Asks the user to grant the shortcut permission named by library. Only the positive button
     * gets a listener, which calls grant, stores the preference and then calls
     * TrackedDialog.clear.
     */
    private static void showShortcutPermissionDialog(final Activity activity, final PermissionManager config, final PermissionResult library) {
        DialogManager.DialogConfig conf = ConfigFactory.createDialogConfig(activity);
        conf.title = activity.getString(R.string.permission_title);
        conf.message = activity.getString(R.string.permission_shortcut, library.getName());
        conf.positiveText = activity.getString(R.string.permission_open);
        conf.negativeText = activity.getString(R.string.cancel);
        conf.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                config.grant(activity, library);
                // Clearing the flag means later status-2 checks in addToHomeScreen go straight to
                // loading the image.
                MusicPreferences.getInstance().putBoolean("show_shortcut_permission", false);
                TrackedDialog.clear();
            }
        };
        DialogManager.show(activity, conf);
    }
}
