/*
 * Shows a lyric-feedback dialog whose two choices both just close it and show a success toast; no
 * other action is taken in this code. Views tagged "dialogItem" get their skin colours in apply,
 * and every other tag goes to the base class.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import media.plus.music.musicplayer.R;

import skin.SkinConfig;

import util.ColorUtil;
import util.DensityUtil;
import util.ToastUtil;
import util.ViewUtil;

import base.BaseDialogFragment;

/**
 * 歌词反馈提交对话框
 */
public class LyricFeedbackDialog extends BaseDialogFragment implements View.OnClickListener {
    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then toasts with the clicked view's context, so the toast does not use
        // the fragment after it is dismissed.
        this.dismiss();
        ToastUtil.show(v.getContext(), R.string.lyric_feedback_succeed);
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object o, View view) {
        if ("dialogItem".equals(o)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinConfig.getTextColor());
                // A 2 dp corner radius, converted to pixels for the round selector.
                int corner = DensityUtil.dp2px(view.getContext(), 2.0f);
                // The faint overlay colour is dark on light themes and white on dark themes. The
                // second colour is the skin background.
                ViewUtil.setBackground(view, ColorUtil.createRoundSelector(skinConfig.isLightTheme() ? 0x0d000000 : 0x0dffffff,
                        skinConfig.getBackgroundColor(), corner));
            }
            // Returns true even when the view is not a TextView, so the base class never themes a
            // "dialogItem" view.
            return true;
        }
        return super.apply(skinConfig, o, view);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent. Any layout params on the layout's root are therefore not
        // applied here.
        View mRoot = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        mRoot.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        mRoot.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return mRoot;
    }
}
