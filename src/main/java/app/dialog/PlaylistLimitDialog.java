/*
 * Lets the user choose a playlist size limit from a column of rows, or type a custom limit, and
 * stores the choice in QueryLimits on confirm. Each row of the container has a marker as its first
 * child, and that marker's selected state records the choice. Clicking a row or focusing the edit
 * text moves the marker; selectedLimitIndex reads it back on confirm. Row 7 stands for a custom
 * value, which must parse to a positive number before the dialog closes.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.database.QueryLimits;

import skin.SkinConfig;

import media.plus.music.musicplayer.R;

import util.EditTextUtils;
import util.KeyboardHelper;
import app.common.StringUtil;
import util.ToastUtil;

import base.BaseDialogFragment2;

public class PlaylistLimitDialog extends BaseDialogFragment2 implements View.OnClickListener {
    private EditText limitEdit;
    private ViewGroup limitContainer;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    private int selectedLimitIndex() {
        // Scans rows in order and returns the first one whose marker is selected.
        for (int i = 0; i < limitContainer.getChildCount(); i++) {
            if (((ViewGroup) limitContainer.getChildAt(i)).getChildAt(0).isSelected()) {
                return i;
            }
        }
        // Falls back to the fifth option when nothing is selected
        return 4;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            int index = selectedLimitIndex();
            // Index 7 takes a custom limit typed into the edit text
            if (index != 7) {
                // Preset rows pass -1 as the custom value.
                QueryLimits.setLimit(index, -1);
            } else {
                // Unparseable text becomes -1, so empty, non-numeric, zero or negative input all
                // take the error branch and leave the dialog open.
                int limit = StringUtil.parseInt(EditTextUtils.getText(limitEdit, true), -1);
                if (limit <= 0) {
                    ToastUtil.show(activity, R.string.input_error);
                    return;
                } else {
                    QueryLimits.setLimit(index, limit);
                }
            }
            dismiss();
            return;
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
            return;
        } else {
            // Any other click is treated as a row click: that row's marker is selected and all
            // others are cleared.
            for (int i = 0; i < limitContainer.getChildCount(); i++) {
                ViewGroup child = (ViewGroup) limitContainer.getChildAt(i);
                child.getChildAt(0).setSelected(v == child);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.limitContainer = (ViewGroup) view.findViewById(R.id.playlist_limit_container);
        // Restores the saved choice by selecting the marker at the stored index.
        int index = QueryLimits.getLimitIndex();
        for (int i = 0; i < this.limitContainer.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) this.limitContainer.getChildAt(i);
            child.getChildAt(0).setSelected(i == index);
            child.setOnClickListener(this);
        }
        this.limitEdit = (EditText) view.findViewById(R.id.playlist_limit_edittext);
        this.limitEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the edit text selects the row whose view is its parent, so tapping
                    // into the field also picks that option.
                    PlaylistLimitDialog.this.onClick((View) limitEdit.getParent());
                }
            }
        });
        int limit = QueryLimits.getCustomLimit();
        // A stored custom limit of zero or less leaves the field empty.
        if (limit > 0) {
            this.limitEdit.setText(String.valueOf(limit));
        }
        return view;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides any soft keyboard the edit text may have opened.
        KeyboardHelper.hideSoftInput(this.limitEdit, activity);
    }

    public boolean apply(SkinConfig config, Object tag, View child) {
        if (!"dialogEditText".equals(tag)) {
            return super.apply(config, tag, child);
        }
        // Only the dialogEditText tag reaches here, and the cast assumes that tag sits on an
        // EditText.
        EditText editText = (EditText) child;
        EditTextUtils.setColors(editText, config.getTextColor(), config.getThemeColor());
        // 30% black hint on light skins, 30% white otherwise
        editText.setHintTextColor(config.isLightTheme() ? 1291845632 : 1308622847);
        return true;
    }
}
