/*
 * Lets the user decide what to do about one song's lyric: search online with editable text, open
 * the local lyric list, reset the song's lyric path, or edit or add a lyric. When the view is
 * created, it starts a lyric load for the song with itself as the listener. The result decides
 * whether the edit button appears, labelled either edit or add. Every button dismisses the dialog
 * before acting.
 */
package app.dialog;

import loader.LyricLoader;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.lyric.LyricHelper;
import app.lyric.LyricLoadListener;
import app.lyric.LyricRequest;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import lrc.LyricInfo;

import com.prisario.music.activity.ActivityLrcNetSearch;

import media.plus.music.musicplayer.R;

import util.EditTextUtils;
import util.ToastUtil;

import base.BaseDialogFragment2;

public class LyricSearchDialog extends BaseDialogFragment2 implements View.OnClickListener, LyricLoadListener {

    private EditText lyricEdit;
    private LyricInfo lyricInfo;
    private Music music;
    private TextView editButton;

    /**
     * The song goes into the arguments under "music" and is read back in onCreateView.
     */
    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog dialog = new LyricSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null)
            music = getArguments().getParcelable("music");
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetView = view.findViewById(R.id.lrc_search_reset);
        // Reset is offered only when the song already has a lyric path that does not start with
        // "NONE".
        if (music.getLyricPath() == null || music.getLyricPath().startsWith("NONE")) {
            resetView.setVisibility(View.GONE);
        } else {
            resetView.setOnClickListener(this);
        }
        // Stays hidden until onLyricResult reports, so it cannot be tapped before the load has
        // chosen its label.
        editButton = (TextView) view.findViewById(R.id.dialog_button_search_edit);
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        lyricEdit = (EditText) view.findViewById(R.id.edittext);
        lyricEdit.setText(music.getTitle());
        Selection.selectAll(lyricEdit.getText());
        // Started last, once editButton is assigned, because onLyricResult writes to it.
        LyricLoader.getInstance().load(new LyricRequest(music), 3, this);
        return view;
    }

    @Override
    public boolean isAvailable(Context context) {
        return this.activity == context;
    }

    @Override
    public void onLyricResult(LyricRequest request, LyricInfo result) {
        if (editButton == null) return;
        // For result types 0 and 5, the button reads edit and the result is kept for
        // LrcEditDialog. For any other type it reads add, and lyricInfo is left as it was.
        if (result.getType() == 0 || result.getType() == 5) {
            editButton.setText(R.string.equalizer_edit);
            this.lyricInfo = result;
        } else {
            editButton.setText(R.string.add);
        }
        editButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadStart(LyricRequest request) {
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.lrc_search_reset:
                LyricHelper.updateLyricPath(music, null);
                break;
            case R.id.dialog_button_ok:
                ActivityLyricList.start(activity, music);
                break;
            case R.id.dialog_button_search_edit:
                dismiss();
                LrcEditDialog.newInstance(music, lyricInfo).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.dialog_button_search_online:
                // Empty input shows an error toast and no search starts; the dialog has already
                // been dismissed above.
                String result = EditTextUtils.getText(lyricEdit, false);
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
                } else {
                    ActivityLrcNetSearch.start(activity, music, result);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricEdit.requestFocus();
    }

    @Override
    public boolean shouldLoad(LyricRequest request) {
        return true;
    }
}
