/*
 * Lets the user pick a shake sensitivity on a SeekBar and saves it only when OK is pressed. The
 * bar starts at max times the saved level, and the label shows the progress plus one. Minus and
 * plus move one step within 0 to max, and reset sets half of max. OK turns the progress into a
 * fraction, stores it in MusicPreferences, pushes it to ShakeController and dispatches a
 * ShakeLevelChangedEvent through AudioController. Closing any other way writes nothing.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.util.MusicPreferences;

import com.prisario.music.view.SeekBar;

import music.controller.ShakeController;

import media.plus.music.musicplayer.R;

import util.ColorUtil;
import util.ViewUtil;

import base.BaseDialogFragment2;

import skin.SkinConfig;

import music.controller.AudioController;

public class ShakeLevelDialog extends BaseDialogFragment2 implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView numberView;
    private SeekBar seekBar;

    /**
     * An empty event whose type alone tells listeners that the level changed.
     */
    public static class ShakeLevelChangedEvent {
    }

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    private void applyShakeLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeController.getInstance().setLevel(level);
        AudioController.getInstance().dispatchEvent(new ShakeLevelChangedEvent());
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is one-based: progress 0 shows "1", and progress equal to max shows max plus
        // one.
        numberView.setText(String.valueOf(progress + 1));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                // The level stored is progress divided by max; with max 10 and progress 3 that
                // gives 0.3, so it always falls between 0 and 1.
                applyShakeLevel(((float) seekBar.getProgress()) / ((float) seekBar.getMax()));
                dismiss();
                return;
            case R.id.dialog_button_reset:
                // Half of max is truncated, so a max of 9 gives 4.5, which becomes progress 4.
                seekBar.setProgress((int) (((float) seekBar.getMax()) * 0.5f), false);
                return;
            case R.id.shake_level_minus:
                // Clamped at 0, so pressing minus at the minimum leaves the bar unchanged.
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
                return;
            case R.id.shake_level_plus:
                // Clamped at max, so pressing plus at the top leaves the bar unchanged.
                seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
                return;
            default:
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_shake_level, null);
        numberView = view.findViewById(R.id.shake_level_number);
        seekBar = view.findViewById(R.id.shake_level_seek);
        // The listener is attached after numberView is found, so any progress callback from the
        // next setProgress can update the label.
        seekBar.setOnSeekBarChangeListener(this);
        float shakeLevel = MusicPreferences.getInstance().getShakeLevel();
        // This reverses the fraction saved by OK: a saved 0.3 with max 10 gives progress 3.
        seekBar.setProgress((int) (seekBar.getMax() * shakeLevel), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        // Tagged image buttons are tinted with the theme colour and get a selector background over
        // the background colour.
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(config.getThemeColor()));
                ViewUtil.setBackground(view, ColorUtil.createSelector(0, config.getBackgroundColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(config.getThemeColor());
                // The seek bar's thumb takes the theme colour, and its progress drawable is built
                // from the background and theme colours.
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(config.getBackgroundColor(), config.getThemeColor(), 4));
            }
            return true;
        } else {
            return super.apply(config, tag, view);
        }
    }
}
