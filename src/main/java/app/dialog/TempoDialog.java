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
import app.audio.TempoHelper;

import media.plus.music.musicplayer.R;

import app.base.BaseDialogFragment;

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
        // Pitch uses 24 steps: progress 12 gives fraction 0.5.
        pitchSeekBar.setMax(24);
        pitchSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar = view.findViewById(R.id.popup_seek_speed);
        // Speed uses 20 steps: progress 5 gives fraction 0.25.
        speedSeekBar.setMax(20);
        speedSeekBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Brings the bars and labels in line with the current state before the dialog shows.
        onStateChanged(TempoHelper.getState());
        return view;
    }

    private TextView speedText, pitchText;
    private SeekBar speedSeekBar, pitchSeekBar;

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is normalised to 0..1 before TempoHelper formats it or turns it into a value.
        float fraction = (float) progress / seekBar.getMax();
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            pitchText.setText(context.getString(R.string.equalizer_pitch) + ": " + TempoHelper.formatPitch(fraction));
            // Only user drags push a value. setProgress from onStateChanged updates the label
            // alone, which keeps the two from feeding each other.
            if (fromUser)
                AudioController.getInstance().setLeftVolume(TempoHelper.pitchValue(fraction), true);

        } else {
            speedText.setText(context.getString(R.string.equalizer_speed) + ": " + TempoHelper.formatSpeed(fraction) + " x");
            if (fromUser)
                AudioController.getInstance().setRightVolume(TempoHelper.speedValue(fraction), true);
        }
    }

    @Override
    public void onStateChanged(Object o) {
        super.onStateChanged(o);
        if (o instanceof TempoHelper.State) {
            TempoHelper.State state = (TempoHelper.State) o;
            // While the user is holding a bar, incoming state does not move it. The fraction is
            // scaled back to steps with rounding, e.g. 0.5 × 20 = 10.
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
                // Reset buttons send 1 through the same setters that the bars drive.
                AudioController.getInstance().setLeftVolume(1, true);
                break;
            case R.id.popup_refresh_speed:
                AudioController.getInstance().setRightVolume(1, true);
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
        applyTempo(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        applyTempo(true);
    }

    @Override
    public boolean applyTheme(SkinConfig skinConfig, Object tag, View view) {
        // The thumb is recolored only when the skin defines a thumb color; otherwise the base
        // theming applies.
        if ("seekBar".equals(tag) && skinConfig.hasThumbColor()) {
            ((SeekBar) view).setThumbColor(skinConfig.getThumbColor());
            return true;
        }
        return super.applyTheme(skinConfig, tag, view);
    }
}
