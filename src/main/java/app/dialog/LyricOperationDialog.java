/*
 * Shows a two-item menu for one lyric file and, once the menu closes, opens either a rename prompt
 * or a delete confirmation. The file travels through the fragment arguments, so a recreated dialog
 * gets it back. Deletion is finished here: after the store removes the file, LyricHelper is called
 * with the old path and a null new path, and open lyric screens are then told to refresh. Renaming
 * is handed to RenameClickListener, RenameResultCallback and RenameRefreshRunnable. Those classes
 * read this dialog's file and context fields after the dialog has been dismissed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.lyric.LyricHelper;

import app.operation.OperationItemHolder;
import app.operation.OperationRunner;

import app.theme.TagViewThemer;

import app.dialog2.UriProvider;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import skin.SkinConfig;
import skin.SkinManager;

import music.controller.AudioController;

import java.util.List;

import media.plus.music.musicplayer.R;

import app.util.ConfigFactory;

import common.AppLog;
import util.ColorUtil;
import util.EditTextUtils;
import common.FileUtil;
import util.KeyboardHelper;
import util.ToastUtil;
import util.ViewUtil;

import app.store.LyricFileStore;

import dialog.DialogManager;

import base.BaseDialogFragment;
import listener.MusicListener;

public class LyricOperationDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The file the menu acts on. onCreateContentView reads it back from the arguments, and it
     * stays null if the dialog was created without arguments.
     */
    LyricFile lyricFile;
    /**
     * The screen the menu was opened on; the rename listeners toast on it after the menu is gone.
     */
    Context context;

    /**
     * Stores the file as a Parcelable under the "LyricFile" key, the same key onCreateContentView
     * reads, so the file survives the fragment being recreated.
     */
    public static LyricOperationDialog newInstance(LyricFile lyricFile) {
        LyricOperationDialog dialog = new LyricOperationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null)
            lyricFile = getArguments().getParcelable("LyricFile");
        context = activity;
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    /**
     * Builds the rename prompt around a bare EditText, prefilled with FileUtil.getBaseName of the
     * path and fully selected so typing replaces the whole name. The 120-character cap applies to
     * the typed name, before RenameClickListener appends ".lrc".
     */
    private void showRenameDialog(final LyricFile file) {
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        SkinManager.getInstance().applySkin(editText, TagViewThemer.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtils.setMaxLength(editText, 120);
        String text = FileUtil.getBaseName(file.getPath());
        editText.setText(text);
        Selection.selectAll(editText.getText());
        // The keyboard is requested here. The window mode set below also asks for it to be visible
        // and pans the dialog so the field is not covered.
        KeyboardHelper.showSoftInput(editText, activity);
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.rename);
        config.contentView = editText;
        config.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // Validation, the existence check and the rename itself all happen in RenameClickListener;
        // this method only wires it to the positive button.
        RenameClickListener listener = new RenameClickListener(this, editText, file);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        config.positiveText = activity.getString(R.string.ok).toUpperCase();
        config.positiveListener = listener;
        config.negativeText = activity.getString(R.string.cancel).toUpperCase();
        config.negativeListener = cancelListener;
        // Runs whenever the prompt is dismissed, whichever button closed it, so the keyboard
        // opened above is hidden each time.
        config.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideSoftInput(editText, activity);
            }
        };
        DialogManager.show(activity, config);
    }

    /**
     * Asks for confirmation, with the file name in the message. Only the positive button gets a
     * listener; cancel has none of its own.
     */
    private void showDeleteConfirm(final LyricFile file) {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.delete);
        config.message = activity.getString(R.string.delete_file_tip, file.getName());
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The store reports how many items it removed and which failed. Nothing further
                // runs unless at least one succeeded.
                LyricFileStore.delete(file, new OperationRunner.Callback() {
                    @Override
                    public void onFinished(List<OperationItemHolder<? extends UriProvider>> failed, int succeedSize) {
                        if (AppLog.DEBUG)
                            Log.e("dev_log", "onResult :" + succeedSize + " succeed:" + failed.size());
                        // This is the same LyricHelper call the rename flow makes, but with null
                        // as the new path. The runnable passed to it shows the toast and does the
                        // screen refreshes.
                        if (succeedSize > 0)
                            LyricHelper.renameLyricPaths(file.getPath(), null, new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.show(activity, R.string.delete_success);
                                    // Open screens are found through the player's listener list.
                                    // Lyric lists refresh the entry for this path with null as the
                                    // new path, lrc browsers reload their current folder, and null
                                    // entries are skipped.
                                    List<MusicListener> listeners = AudioController.getInstance().getListeners();
                                    for (MusicListener listener : listeners) {
                                        if (listener == null) continue;
                                        if (listener instanceof ActivityLyricList) {
                                            ((ActivityLyricList) listener).refreshLyric(LyricOperationDialog.this.lyricFile.getPath(), null);
                                        } else if (listener instanceof ActivityLrcBrowser) {
                                            ((ActivityLrcBrowser) listener).refreshCurrentDir();
                                        }
                                    }
                                }
                            });
                    }
                });
            }
        };
        config.positiveText = activity.getString(R.string.ok);
        config.positiveListener = listener;
        config.negativeText = activity.getString(R.string.cancel);
        DialogManager.show(activity, config);
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed before the follow-up prompt opens; the prompts are shown through
        // DialogManager on the activity, not inside this fragment.
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            showDeleteConfirm(lyricFile);
        }
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // Text buttons get the skin's text color and a transparent background that shows the
        // background color while pressed.
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(skinConfig.getTextColor());
            ViewUtil.setBackground(view, ColorUtil.createSelector(0, skinConfig.getBackgroundColor()));
            return true;
        }
        return super.apply(skinConfig, tag, view);
    }
}
