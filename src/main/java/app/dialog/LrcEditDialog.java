/*
 * Lets the user add or edit the lyrics of one track. newInstance passes the track in the fragment
 * arguments and the LyricInfo through CacheStore under a fixed key, and onCreateView reads both
 * back. Existing lyrics are rendered to highlighted text on a background task and then posted to
 * the main thread for the EditText. OK writes the entered text to a lyric file on an executor
 * thread, then posts a toast and, on success, records the new lyric path.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.database.BackgroundTasks;
import app.lyric.LyricHelper;
import app.lyric.LyricParser;
import app.lyric.LyricWriter;

import com.prisario.music.entity.Music;
import com.prisario.music.view.LyricScrollView;

import skin.SkinConfig;
import skin.SkinManager;

import lrc.LyricInfo;

import media.plus.music.musicplayer.R;

import util.DensityUtil;
import util.EditTextUtils;
import common.MainThreadExecutor;
import util.ScreenUtil;
import util.ToastUtil;
import util.ViewUtil;
import utils.CacheStore;

import app.util.AppUtils;

import base.BaseDialogFragment2;

public class LrcEditDialog extends BaseDialogFragment2 implements View.OnClickListener {

    private Music music;
    private LyricInfo lyric;
    private EditText editText;
    /**
     * This starting value is replaced in onCreateView by a color taken from the current skin.
     */
    private int textColor = 0xff0000ff;

    public static LrcEditDialog newInstance(Music music, LyricInfo lyricInfo) {
        LrcEditDialog dialog = new LrcEditDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        // The LyricInfo is not put in the Bundle; it goes into CacheStore under this key, which
        // onCreateView reads back.
        CacheStore.put("DialogLrcEdit_lyricText", lyricInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            music = args.getParcelable("music");
            // When there are no arguments, music and lyric both stay null.
            lyric = (LyricInfo) CacheStore.get("DialogLrcEdit_lyricText", true);
        }
        View view = inflater.inflate(R.layout.dialog_music_play_lrc_edit, null);
        view.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.<LyricScrollView>findViewById(R.id.lrc_edit_scroll_view).setMaxHeight((int) (ScreenUtil.getScreenHeight(activity) * 0.52f));
        editText = view.findViewById(R.id.lrc_edit_input);

        // Light themes highlight in a fixed amber; dark themes use the skin's theme color. The
        // result is passed to the lyric highlighting.
        textColor = SkinManager.getInstance().getCurrentSkin().isLightTheme() ? 0xffffb300
                : SkinManager.getInstance().getCurrentSkin().getThemeColor();

        // With no lyric, setLyricText(null) puts the example hint in place at once. With a lyric,
        // the text arrives later from loadLyric.
        if (lyric != null) {
            loadLyric(lyric, textColor);
        } else {
            setLyricText(null);
        }

        ((TextView) view.findViewById(R.id.lrc_edit_title)).setText(lyric != null ? R.string.edit_lyric : R.string.add_lyric);
        return view;
    }

    @Override
    protected int getSoftInputMode() {
        // The window resizes for the soft keyboard, so the scrolling input and the buttons stay
        // above it.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again on every resume, so the input is ready each time the dialog
        // comes back.
        editText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_clear:
                editText.setText("");
                break;
            case R.id.dialog_button_ok:
                // If the text is empty, a toast is shown and the method returns, so the dialog
                // stays open for more input.
                String text = EditTextUtils.getText(editText, true);
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
                    return;
                }
                // The dialog is dismissed before the write runs on the executor. The result toast
                // uses the activity field, not the dialog's views.
                dismiss();
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The target file path is derived from the track and its own file path,
                        // and the same path is recorded after a successful write.
                        final String file = LyricWriter.getLyricFilePath(music, music.getPath());
                        boolean success = LyricWriter.writeLyric(text, file);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    ToastUtil.show(activity, R.string.audio_editor_succeed);
                                    LyricHelper.updateLyricPath(music, file);
                                } else {
                                    ToastUtil.show(activity, R.string.save_lyric_failed);
                                }
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    private void loadLyric(final LyricInfo lyric, final int color) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // The highlighted text is built off the main thread. Only the final setLyricText
                // call runs on the main thread, because it touches the EditText.
                final CharSequence str = LyricParser.buildHighlightedText(lyric, color);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        setLyricText(str);
                    }
                });
            }
        });
    }


    private void setLyricText(CharSequence str) {
        // Text and hint are filled only while the field is empty, so anything typed before the
        // background result arrives is kept.
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setText(str);
            editText.setHint(activity.getString(R.string.add_lyric_hint)
                    + "\n\nExample:\n"
                    + "\n[04:18.14]Michael Jackson - Beat It "
                    + "\n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear"
                    + "\n[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it");
            // setSelection(0) is posted until after the new text is applied, which puts the cursor
            // at the start of non-empty lyrics.
            if (str != null && str.length() > 0) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setSelection(0);
                    }
                });
            }
        }
    }


    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        // The "dialogEditText" tag sets the input's text and hint colors and clears its
        // background. The "dialogEditTextBackground" tag draws a 1 dp outline with 2 dp corners.
        // Any other tag goes to the base class.
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(config.getTextColor());
            editText.setHintTextColor(config.getSecondaryTextColor());
            editText.setHintTextColor(config.isLightTheme() ? 0x4d000000 : 0x4dffffff);
            ViewUtil.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        } else if ("dialogEditTextBackground".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtil.dp2px(view.getContext(), 1.0f), config.isLightTheme() ? 0x26000000 : 0x4dffffff);
            drawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 2.0f));
            ViewUtil.setBackground(view, drawable);
            return true;
        }
        return super.apply(config, tag, view);
    }
}
