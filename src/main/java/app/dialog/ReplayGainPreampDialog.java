/*
 * Lets the user set two ReplayGain preamp values in dB, each mapped from a SeekBar's progress
 * fraction onto the -15 to +15 range. On creation the stored preference values are mapped back to
 * progress. The labels follow the bars as they move. OK saves both values through MusicPreferences
 * and installs an equalizer callback built from them. Reset moves both bars to the middle, and
 * Cancel closes without saving.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;

import music.controller.AudioController;

import app.util.MusicPreferences;

import skin.SkinConfig;

import common.InterpolationUtil;

import app.effect.PlayerVolume;

import util.ColorUtil;

import base.BaseDialogFragment2;

import java.util.HashMap;
import java.util.Map;

import media.plus.music.musicplayer.R;

/**
 * ReplayGain 预增益对话框。
 *
 * <p>两个滑块分别设置有标签与无标签时的预增益，范围 ±15dB。
 */
public class ReplayGainPreampDialog extends BaseDialogFragment2 implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar withTagSeek;
    private SeekBar withoutTagSeek;
    private TextView withTagText;
    private TextView withoutTagText;

    /**
     * 将预增益滑块（SeekBar）当前进度对应转换为 dB 值。
     */
    private float seekToGain(SeekBar seekBar) {
        // The fraction is progress over max. If lerp is linear, progress 200 of max 300 gives -15
        // + 30 × 0.667 = +5 dB.
        float fraction = (float) seekBar.getProgress() / seekBar.getMax();
        return InterpolationUtil.lerp(-15f, 15f, fraction);
    }

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    /**
     * 两个判断都会执行（不短路），任一返回 true 时结果为 true。
     */
    private static boolean isGainApplicable(float gainWithTag, float gainWithoutTag, PlayerVolume audioEffect) {
        // The two results combine into the predicate that onClick gives the controller on OK.
        boolean tagMatchesPreamp = audioEffect.matchesWithTag(gainWithTag);
        boolean noTagMatchesPreamp = audioEffect.matchesWithoutTag(gainWithoutTag);
        return tagMatchesPreamp || noTagMatchesPreamp;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float p = (float) progress / seekBar.getMax();
        float gain = InterpolationUtil.lerp(-15f, 15f, p);
        // Rounds to one decimal, so 4.96 becomes 49.6, rounds to 50 and gives "+5.0dB". Only
        // positive values get a "+": zero shows "0.0dB" and negatives carry their own minus sign.
        float rounded = Math.round(gain * 10) / 10f;
        String text = (rounded > 0 ? "+" : "") + rounded + "dB";
        // One listener serves both bars, and comparing references picks which label to update.
        if (seekBar == withTagSeek) {
            withTagText.setText(text);
        } else if (seekBar == withoutTagSeek) {
            withoutTagText.setText(text);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                // The gains are recomputed from the bars instead of taken from the rounded labels,
                // so the saved values keep full float precision.
                float withTagGain = seekToGain(withTagSeek);
                float withoutTagGain = seekToGain(withoutTagSeek);

                Map<String, Object> params = new HashMap<>();
                params.put("preamp_with_tag", withTagGain);
                params.put("preamp_without_tag", withoutTagGain);
                MusicPreferences.getInstance().putValues(params);

                // The lambda captures the two gains chosen at this click. The false argument is
                // passed as it stands.
                AudioController.getInstance().setEqualizerCallback(
                        effect -> isGainApplicable(withTagGain, withoutTagGain, effect),
                        false
                );
                dismiss();
                break;
            case R.id.dialog_button_reset:
                // max / 2 is the middle of the range. With an even max this is exactly 0 dB; an
                // odd max truncates, so 301 gives 150, just below the centre.
                withTagSeek.setProgress(withTagSeek.getMax() / 2);
                withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent. Any layout params on the layout's root are therefore not
        // applied.
        View view = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);

        withTagText = view.findViewById(R.id.with_tag_text);
        withoutTagText = view.findViewById(R.id.without_tag_text);
        withTagSeek = view.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = view.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        float withTag = MusicPreferences.getInstance().getFloat("preamp_with_tag", 0f);
        // InterpolationUtil.progress turns the stored dB value into a fraction, and scaling it by
        // the bar's max gives the progress. The int cast truncates, and the default 0 dB lands
        // near the middle.
        withTagSeek.setProgress((int) (InterpolationUtil.progress(-15f, 15f, withTag) * withTagSeek.getMax()), false);
        float withoutTag = MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f);
        withoutTagSeek.setProgress((int) (InterpolationUtil.progress(-15f, 15f, withoutTag) * withoutTagSeek.getMax()), false);

        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object o, View view) {
        // Bars tagged "dialogSeekBar" get a theme-coloured thumb and progress. The tag is claimed
        // even when the view is not a SeekBar.
        if ("dialogSeekBar".equals(o)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(skinConfig.getThemeColor());
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(skinConfig.getTrackColor(), skinConfig.getThemeColor(), 4));
            }
            return true;
        }
        return super.apply(skinConfig, o, view);
    }


}
