/*
 * Asks whether to resume playback. OK starts it and Cancel only closes. Ticking the extra row sets
 * "resume_play_dialog" to false in MusicPreferences when either button is pressed. A static
 * isShowing flag stops a second copy from being shown: onCreateContentView sets it, onDestroyView
 * clears it, and show does nothing while it is true. The dialog also closes itself when playback
 * starts from anywhere, and apply picks each tagged view's colours by light or dark theme.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import music.controller.AudioController;

import app.util.MusicPreferences;

import skin.SkinConfig;

import media.plus.music.musicplayer.R;

import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

import base.BaseDialogFragment;

public class ResumePlayDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Static, so all instances share it. It becomes true only when onCreateContentView runs, not
     * when show is called.
     */
    public static boolean isShowing;
    private ImageView resumeCheckBox;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        if (playing) {
            // Uses dismissAllowingStateLoss because plain dismiss throws IllegalStateException
            // once the fragment's state has been saved, and a playback change can arrive at any
            // time.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected float getHeightRatio() {
        // The height ratio used by the base class for this dialog.
        return 0.6f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_extra_layout:
                // Tapping anywhere on the extra row toggles the box, and the selected state means
                // checked.
                resumeCheckBox.setSelected(!resumeCheckBox.isSelected());
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                // The preference is written only when the box is checked, so leaving it unchecked
                // never turns the dialog back on.
                if (resumeCheckBox.isSelected()) MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
                break;
            case R.id.dialog_button_ok:
                dismiss();
                if (resumeCheckBox.isSelected()) MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
                AudioController.getInstance().play();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is torn down, so a later show can display the dialog again.
        isShowing = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Calls made while a view exists are ignored.
        if (!isShowing) super.show(manager, tag);
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object o, View view) {
        if ("dialogResumePlayIcon".equals(o)) {
            // The icon is picked by the light flag (_w for the white theme); true keeps the base
            // class from theming it.
            boolean light = skinConfig.isLightTheme();
            ((ImageView) view).setImageResource(light ? R.drawable.ic_dialog_resume_play_w : R.drawable.ic_dialog_resume_play);
            return true;
        }
        if ("dialogSelectBox".equals(o)) {
            // Text gets a fixed muted colour. Images get a tint list that switches to the theme
            // colour when selected, which is how the checkbox shows its state.
            int boxColor = skinConfig.isLightTheme() ? 0x4d000000 : 0x66ffffff;
            if (view instanceof TextView) ((TextView) view).setTextColor(boxColor);
            else if (view instanceof ImageView)
                ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(boxColor, skinConfig.getThemeColor()));
            return true;
        }
        if ("dialogMessage".equals(o)) {
            // Uses the same scheme as the select box, with stronger alpha values.
            int messageColor = skinConfig.isLightTheme() ? 0x80000000 : 0x99ffffff;
            if (view instanceof TextView) ((TextView) view).setTextColor(messageColor);
            else if (view instanceof ImageView)
                ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(messageColor, skinConfig.getThemeColor()));
            return true;
        }
        if ("dialogButtonCancel".equals(o)) {
            int backgroundColor = skinConfig.isLightTheme() ? 0x1a000000 : 0x1affffff;
            int rippleColor = skinConfig.isLightTheme() ? 0x0d000000 : 0x33ffffff;
            // A 48 dp corner radius rounds the button into a pill, and all four colours follow the
            // light or dark theme.
            int corner = DensityUtil.dp2px(view.getContext(), 48);
            int textColor = skinConfig.isLightTheme() ? 0x8a000000 : 0xffffffff;
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(rippleColor, backgroundColor, corner));
            if (view instanceof TextView) ((TextView) view).setTextColor(textColor);
            return true;
        }
        if ("dialogButtonResume".equals(o)) {
            int corner = DensityUtil.dp2px(view.getContext(), 48);
            // The resume button keeps the same theme-coloured and faint white selector on both
            // themes. Its text colour is not changed, and returning true keeps the base class from
            // changing it.
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(skinConfig.getThemeColor(), 0x1affffff, corner));
            return true;
        }
        return super.apply(skinConfig, o, view);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        resumeCheckBox = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // The flag is set once the content view is built. onDestroyView clears it.
        isShowing = true;
        return view;
    }
}
