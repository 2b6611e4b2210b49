/*
 * Lets the user pick a crossfade length in whole seconds on a seek bar whose progress is the
 * duration plus one, and saves it on confirm. When the view is built, the saved gapless flag and
 * fade duration set the bar. As the bar moves, the label shows the value live. On confirm, the
 * dialog stores the duration in milliseconds, turns gapless playback on exactly when it is zero,
 * and hands it to the audio controller.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;

import app.util.MusicPreferences;

import skin.SkinConfig;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

import util.ColorUtil;

import base.BaseDialogFragment2;

public class FadeDurationDialog extends BaseDialogFragment2 implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private TextView fadeDurationText;
	private SeekBar fadeDurationSeek;
	private String seconds;

	public static FadeDurationDialog newInstance() {
		return new FadeDurationDialog();
	}

	@Override
	public void onProgressChanged(SeekBar ltSeekBar, int progress, boolean fromUser) {
		// Shows the value that confirm will save, e.g. progress 4 reads as 3 seconds.
		fadeDurationText.setText((progress - 1) + " " + seconds);
	}

	@Override
	public void onStartTrackingTouch(SeekBar ltSeekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar ltSeekBar) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_confirm) {
			dismiss();
			// Seek bar progress is the fade duration in seconds plus one
			int fadeDuration = (fadeDurationSeek.getProgress() - 1) * 1000;
			MusicPreferences.getInstance().putInt("fade_duration", fadeDuration);

			// A zero duration turns gapless on, and onCreateView reads that back as progress 1;
			// e.g. progress 4 saves 3000 ms with gapless off.
			MusicPreferences.getInstance().putBoolean("gapless_playback" , fadeDuration == 0);
			AudioController.getInstance().setAudioEffect(fadeDuration);
		} else if (v.getId() == R.id.dialog_cancel) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_volume_fade_duration, null);
		fadeDurationText = (TextView) contentView.findViewById(R.id.fade_duration_text);
		seconds = activity.getString(R.string.seconds);
		boolean gaplessPlayback = MusicPreferences.getInstance().getBoolean("gapless_playback", true);
		// Gapless wins over any stored duration; otherwise stored milliseconds become whole
		// seconds, defaulting to 3000 ms, so 3 seconds and progress 4.
		int fadeDuration = gaplessPlayback ? 0 : MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
		fadeDurationSeek = (SeekBar) contentView.findViewById(R.id.fade_duration_seek);
		fadeDurationSeek.setMax(13);
		fadeDurationSeek.setOnSeekBarChangeListener(this);
		fadeDurationSeek.setProgress(fadeDuration + 1);
		contentView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		return contentView;
	}


	@Override
	public boolean apply(SkinConfig config, Object tag, View child) {
		if ("dialogSeekBar".equals(tag)) {
			if (child instanceof SeekBar) {
				SeekBar skinSeekBar = (SeekBar) child;
				skinSeekBar.setThumbColor(config.getThemeColor());
				skinSeekBar.setProgressDrawable(ColorUtil.createProgressDrawable(config.getTrackColor(), config.getThemeColor(), 4));
			}
			// Returns true for this tag even when the view is not a SeekBar, so the base class
			// never handles it.
			return true;
		}
		return super.apply(config, tag, child);
	}
}
