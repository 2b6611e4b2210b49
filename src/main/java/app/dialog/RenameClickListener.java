/*
 * Handles the OK button of the rename prompt. It checks the typed name and turns it into a ".lrc"
 * file in the lyric file's own directory. If no such file exists, it asks the store to rename and
 * hands the result to RenameResultCallback.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisario.music.entity.LyricFile;

import java.io.File;

import media.plus.music.musicplayer.R;

import util.EditTextUtils;
import util.ToastUtil;

import app.store.LyricFileStore;

class RenameClickListener implements DialogInterface.OnClickListener {
    final LyricFile lyricFile;
    final LyricOperationDialog dialog;
    final EditText editText;

    RenameClickListener(LyricOperationDialog dialog, EditText editText, LyricFile lyricFile) {
        this.dialog = dialog;
        this.editText = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String result = EditTextUtils.getText(editText, false);
        // Empty input only shows a toast and returns before the prompt is dismissed here.
        if (TextUtils.isEmpty(result)) {
            ToastUtil.show(dialog.context, R.string.equalizer_edit_input_error);
            return;
        } else {
            dialogInterface.dismiss();
            // Input "intro" targets "intro.lrc" next to the current file; the extension is always
            // appended, never taken from the input.
            File newFile = new File(lyricFile.getDirectory(), result + ".lrc");
            // The prompt is already closed at this point, so a name clash ends with just the
            // toast.
            if (newFile.exists()) {
                ToastUtil.show(dialog.context, R.string.name_exist);
                return;
            } else {
                LyricFileStore.rename(lyricFile, newFile.getAbsolutePath(), new RenameResultCallback(this, newFile));
            }
        }
    }
}
