/*
 * Shows a song's tags, path, duration, size, date added, bitrate and sample rate, with an optional
 * custom title. When bitrate or sample rate is still -1, both are measured on a background task.
 * The results are stored back into the Music object and shown once the main thread runs the posted
 * update. OK closes the dialog; Edit closes it and opens the tag editor for the same song.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import base.BaseDialogFragment2;
import app.database.BackgroundTasks;
import app.database.MusicAnalyzer;
import music.controller.MusicUtils;

import media.plus.music.musicplayer.R;

import app.common.DateFormatUtil;
import common.MainThreadExecutor;

import skin.SkinConfig;

public class MusicDetailDialog extends BaseDialogFragment2 implements View.OnClickListener {
	private Music music;
	private TextView sampleRateView;
	private TextView bitRateView;

	public static MusicDetailDialog newInstance(Music music) {
		return newInstanceWithTitle(music, null);
	}

	public static MusicDetailDialog newInstanceWithTitle(Music music, String title) {
		MusicDetailDialog musicDetailDialog = new MusicDetailDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("music", music);
		bundle.putString("title", title);
		musicDetailDialog.setArguments(bundle);
		return musicDetailDialog;
	}

	@SuppressLint("SetTextI18n")
	private void updateBitrateAndSampleRate(int bitrate, int sampleRate) {
		if (sampleRateView == null)
			return;

		if (sampleRate <= 0) {
			sampleRateView.setText("unknown");
		} else {
			sampleRateView.setText(sampleRate + " Hz");
		}

		if (bitrate <= 0) {
			bitRateView.setText("unknown");
		} else if (bitrate < 1000) {
			bitRateView.setText(bitrate + " bps");
		} else {
			bitRateView.setText(bitrate / 1000 + " kbps");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String title = null;
		if (getArguments() != null) {
			music = getArguments().getParcelable("music");
			title = getArguments().getString("title", null);
		}
		View view = inflater.inflate(R.layout.dialog_music_detail, container, false);
		if (title != null) {
			((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		}
		view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_edit).setOnClickListener(this);
		((TextView) view.findViewById(R.id.music_edit_name)).setText(music.getTitle());
		((TextView) view.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
		((TextView) view.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
		((TextView) view.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
		((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
		((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(MusicUtils.formatTime(music.getDuration()));
		((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), music.getSize()));
		((TextView) view.findViewById(R.id.tv_music_detail_date)).setText(DateFormatUtil.format(music.getDateAdded(), "yyyy-MM-dd HH:mm"));
		bitRateView = (TextView) view.findViewById(R.id.tv_music_detail_bit);
		sampleRateView = (TextView) view.findViewById(R.id.tv_music_detail_sample);

		// -1 marks a value that has not been measured; a single missing value triggers a full
		// analysis.
		if (music.getBitrate() != -1 && music.getSampleRate() != -1) {
			updateBitrateAndSampleRate(music.getBitrate(), music.getSampleRate());
		} else {
			BackgroundTasks.execute(new Runnable() {
				@Override
				public void run() {
					// The result array holds the bitrate at index 0 and the sample rate at index
					// 1. Storing them on the Music object means a later dialog for it skips the
					// analysis.
					final int[] values = MusicAnalyzer.getInstance().analyze(music);
					music.setBitrate(values[0]);
					music.setSampleRate(values[1]);
					// The views may only be touched on the main thread, so the display update is
					// posted there.
					MainThreadExecutor.getInstance().post(new Runnable() {
						@Override
						public void run() {
							updateBitrateAndSampleRate(values[0], values[1]);
						}
					});
				}
			});
		}

		return view;
	}

	@Override
	public boolean apply(SkinConfig config, Object viewTag, View view) {
		if ("dialogContentMessage".equals(viewTag)) {
			if (view instanceof TextView)
				((TextView) view).setTextColor(config.isLightTheme() ? 0xFF303030 : 0xCCFFFFFF);
			return true;
		}
		return super.apply(config, viewTag, view);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.dialog_button_edit) {
			dismiss();
			ActivityEditTags.open(activity, music);
		} else if (view.getId() == R.id.dialog_button_ok) {
			dismiss();
		}
	}
}
