/*
 * Confirms setting one song as the ringtone. prepareDialog dismisses the dialog without a single
 * song, and onConfirm dismisses it and then either hands the song to RingtoneHelper or shows a
 * failure toast.
 */
package app.playlistdialog;

import android.app.Activity;

import com.prisario.music.entity.Music;

import app.dialog.CommonDialog;
import app.util.RingtoneHelper;
import util.ToastUtil;

import media.plus.music.musicplayer.R;

/**
 * Asks before a song becomes the phone's ringtone.
 */
class RingtoneItem extends DialogItemBase {
    private final FavouriteBuilder builder;

    RingtoneItem(FavouriteBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    @Override
    public void prepareDialog(CommonDialog commonDialog) {
        // Only the single song counts; a builder given just a list of songs closes the dialog.
        Music music = builder.getMusic();
        if (music == null) {
            commonDialog.dismiss();
            return;
        }
        commonDialog.setTitle(R.string.dlg_ringtone_2);
        commonDialog.setMessage(commonDialog.getHostActivity().getString(R.string.dlg_ringtone_msg, music.getTitle()));
        commonDialog.setOkText(R.string.ok);
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        // The activity is read before dismissing, so it is still at hand for the helper or the
        // toast.
        Activity activity = commonDialog.getHostActivity();
        commonDialog.dismiss();
        // The ringtone is set through the song's MediaStore row; a song read otherwise has none.
        if (builder.getMusic().isFromMediaStore()) {
            RingtoneHelper.setRingtoneFor(activity, builder.getMusic());
        } else {
            ToastUtil.show(activity, R.string.dlg_ringtone_failed);
        }
    }
}
