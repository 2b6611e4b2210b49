package app.playlistdialog;

import android.app.Activity;

import app.dialog.CommonDialog;
import common.LoadingDialog;
import common.MainThreadExecutor;
import dialog.TrackedDialog;

import media.plus.music.musicplayer.R;

/**
 * What a CommonDialog asks and does. create picks the item for the dialog's mode; the dialog
 * attaches it once its views exist (the item fills in title, message and OK text), hands it the
 * OK click, and detaches it when its view goes away.
 */
public abstract class DialogItemBase {
    protected final MusicSetProvider provider;

    protected DialogItemBase(MusicSetProvider provider) {
        this.provider = provider;
    }

    /**
     * The item of a mode: 1 deletes songs, 2 removes songs from a set, 3 deletes a playlist (or
     * the songs of an artist, album, folder or genre), 4 clears a set or the play queue, 6 sets a
     * song as the ringtone. Null for another mode or without data, and the dialog closes.
     */
    public static DialogItemBase create(int mode, FavouriteBuilder builder) {
        if (builder == null) {
            return null;
        }
        switch (mode) {
            case 1:
                return new DeleteMusicItem(builder);
            case 2:
                return new RemoveMusicItem(builder);
            case 3:
                if (builder.getMusicSet() != null && builder.getMusicSet().getId() < 0) {
                    return new DeleteMusicItem(builder);
                }
                return new DeleteMusicSetItem(builder);
            case 4:
                return new ClearMusicSetItem(builder);
            case 6:
                return new RingtoneItem(builder);
            default:
                return null;
        }
    }

    public void attach(CommonDialog dialog) {
        prepareDialog(dialog);
    }

    public void detach(CommonDialog dialog) {
        onCancel(dialog);
    }

    public void onOkClick(CommonDialog dialog) {
        onConfirm(dialog);
    }

    /**
     * Fills in the dialog's texts, or dismisses it when there is nothing to act on.
     */
    public abstract void prepareDialog(CommonDialog commonDialog);

    /**
     * OK was pressed; the item dismisses the dialog itself.
     */
    public abstract void onConfirm(CommonDialog commonDialog);

    /**
     * The dialog's view is gone, after OK or not.
     */
    public void onCancel(CommonDialog commonDialog) {
    }

    /**
     * Shows the waiting dialog while the work runs.
     */
    protected void beginTask(Activity activity) {
        LoadingDialog.show(activity, activity.getString(R.string.common_waiting));
    }

    /**
     * Closes the waiting dialog; may be called from any thread.
     */
    protected void finishTask() {
        MainThreadExecutor.getInstance().post(TrackedDialog::clear);
    }
}
