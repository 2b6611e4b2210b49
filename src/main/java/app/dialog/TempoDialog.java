/*
 * Pitch and speed controls for playback. Each slider's progress is turned into a 0..1 fraction,
 * which VolumeUtils formats for the labels and converts into the value sent to AudioController
 * when the user moves the slider. Incoming VolumeChangeEvents move the sliders to the player's
 * current state. The same handler is called once at creation with VolumeUtils.getState() to set
 * the starting positions.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;

import skin.SkinConfig;

import music.controller.AudioController;
import music.controller.VolumeUtils;

import media.plus.music.musicplayer.R;

import base.BaseDialogFragment;

/**
 * 各个速度效果按钮弹窗
 */
public class TempoDialog extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);
        pitchText = view.findViewById(R.id.popup_text_pitch);
        speedText = view.findViewById(R.id.popup_text_speed);
        pitchSeekBar = view.findViewById(R.id.popup_seek_pitch);
        // 24 pitch steps and 20 speed steps; the fractions used below are relative to these
        // maxima.
        pitchSeekBar.setMax(24);
        pitchSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar = view.findViewById(R.id.popup_seek_speed);
        speedSeekBar.setMax(20);
        speedSeekBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Must come after the seek bars are found, because onEvent reads both of them.
        onEvent(VolumeUtils.getState());
        return view;
    }

    private TextView speedText, pitchText;
    private SeekBar speedSeekBar, pitchSeekBar;

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is normalised to 0..1 before VolumeUtils formats it or turns it into a value.
        float fraction = (float) progress / seekBar.getMax();
        // Speed at progress 15 gives 15 / 20 = 0.75, and pitch at 12 gives 12 / 24 = 0.5.
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            pitchText.setText(activity.getString(R.string.equalizer_pitch) + ": " + VolumeUtils.formatPitch(fraction));
            // Only user drags reach the controller, so setProgress calls from onEvent update the
            // labels without sending the value back.
            if (fromUser)
                AudioController.getInstance().setPitch(VolumeUtils.pitchValue(fraction), true);

        } else {
            speedText.setText(activity.getString(R.string.equalizer_speed) + ": " + VolumeUtils.formatSpeed(fraction) + " x");
            if (fromUser)
                AudioController.getInstance().setSpeed(VolumeUtils.speedValue(fraction), true);
        }
    }

    @Override
    public void onEvent(Object o) {
        super.onEvent(o);
        if (o instanceof VolumeUtils.VolumeChangeEvent) {
            VolumeUtils.VolumeChangeEvent state = (VolumeUtils.VolumeChangeEvent) o;
            // A slider under the finger is left alone so incoming state does not fight the drag.
            // Speed fraction 0.5 becomes progress round(0.5 * 20) = 10.
            if (state.hasSpeedChanged() && !speedSeekBar.isPressed()) {
                speedSeekBar.setProgress(Math.round(state.speedFraction() * speedSeekBar.getMax()));
            }
            if (state.hasPitchChanged() && !pitchSeekBar.isPressed()) {
                pitchSeekBar.setProgress(Math.round(state.pitchFraction() * pitchSeekBar.getMax()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_refresh_pitch:
                // Passes 1 straight to the controller. The sliders are not moved here, only when
                // onEvent reports a change.
                AudioController.getInstance().setPitch(1, true);
                break;
            case R.id.popup_refresh_speed:
                AudioController.getInstance().setSpeed(1, true);
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the drag state to the base class through setTrackingTouch.
        setTrackingTouch(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setTrackingTouch(true);
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // Thumbs take the theme color only on light themes; other tags and dark themes fall
        // through to the base class.
        if ("seekBar".equals(tag) && skinConfig.isLightTheme()) {
            ((SeekBar) view).setThumbColor(skinConfig.getThemeColor());
            return true;
        }
        return super.apply(skinConfig, tag, view);
    }
}
