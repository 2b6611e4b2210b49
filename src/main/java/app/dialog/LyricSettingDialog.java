/*
 * Edits lyric display settings: text size, color, alignment, typeface style, auto-scroll, desktop
 * lyrics and timing offset. Each change is written to MusicPreferences and then broadcast as a
 * PlayerUpdateEvent, with a different one of its five flags set for each kind of setting. Desktop
 * lyrics need the overlay permission. When the permission is missing, a request is started and the
 * outcome is checked in onResume. The dialog registers with DeskLrcManager in onCreateContentView
 * and unregisters in onDestroy. A timestamp-error flag from show() or refreshTimestampError
 * switches which rows are visible.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import base.BaseDialogFragment;
import app.datamodel.PlayerUpdateEvent;
import app.lrc.DeskLrcManager;
import app.util.MusicPreferences;
import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import skin.SkinColorHelper;
import skin.SkinConfig;
import lrc.LyricInfo;
import permission.OverlayPermissionUtil;
import permission.PermissionCallback;
import music.controller.AudioController;

import media.plus.music.musicplayer.R;

import app.widget.ButtonGroupHelper;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.ToastUtil;
import util.ViewUtil;

public class LyricSettingDialog extends BaseDialogFragment implements ColorSelectView.OnColorChangedListener,
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, DeskLrcManager.DeskLrcListener {

	private static final String DIALOG_LYRIC_SETTINGS = "DialogLyricSetting";
	private static final String TIMESTAMP_ERROR = "TimestampError";
	private static final String KEY_LYRIC_ALIGN = "lyric_align";
	private static final String KEY_LYRIC_STYLE = "lyric_style";
	private static final String KEY_LYRIC_AUTO_SCROLL = "lyric_auto_scroll";
	private static final int REQUEST_OVERLAY_LYRIC = 15;

	private TextView adjustTextView;
	private View deskSelectView;
	private View contentView;

	@Override
	public void onResume() {
		super.onResume();
		// Runs when the dialog comes back from the overlay-permission screen; desktop lyrics are
		// switched on only if the permission was granted.
		OverlayPermissionUtil.checkPermissionResult(activity, REQUEST_OVERLAY_LYRIC, new PermissionCallback() {
			@Override
			public void onResult(boolean granted) {
				if (granted) {
					DeskLrcManager.getInstance().setDeskLrcEnabled(true);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Undoes the addListener call made in onCreateContentView.
		DeskLrcManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean apply(SkinConfig config, Object viewTag, View view) {
		if ("lyricSettingsSeek".equals(viewTag)) {
			SeekBar seekbar = (SeekBar) view;
			// The seek bar gets a track and theme-colored progress drawable, with 8 passed as its
			// size argument.
			seekbar.setProgressDrawable(ColorUtil.createProgressDrawable(config.getTrackColor(), config.getThemeColor(), 8));
			seekbar.setThumbColor(config.getThemeColor());
			return true;
		} else if ("dialogSelectBox".equals(viewTag)) {
			ImageView imageView = (ImageView) view;
			// Select boxes, align buttons and typeface buttons all use the same normal, selected
			// and disabled colors from the skin.
			ColorStateList stateList = ColorFilterUtil.createColorStateList(SkinColorHelper.getNormalColor(config.getTextColor()),
					config.getThemeColor(), SkinColorHelper.getDisabledColor(config.getTextColor()));
			ImageViewCompat.setImageTintList(imageView, stateList);
			return true;
		} else if ("alignButton".equals(viewTag)) {
			ImageView imageView = (ImageView) view;
			ColorStateList stateList = ColorFilterUtil.createColorStateList(SkinColorHelper.getNormalColor(config.getTextColor()),
					config.getThemeColor(), SkinColorHelper.getDisabledColor(config.getTextColor()));
			ImageViewCompat.setImageTintList(imageView, stateList);
			ViewUtil.setBackground(view, ColorUtil.createSelector(0, config.getBackgroundColor()));
			return true;
		} else if ("typefaceButton".equals(viewTag)) {
			TextView textView = (TextView) view;
			ColorStateList stateList = ColorFilterUtil.createColorStateList(SkinColorHelper.getNormalColor(config.getTextColor()),
					config.getThemeColor(), SkinColorHelper.getDisabledColor(config.getTextColor()));
			textView.setTextColor(stateList);
			ViewUtil.setBackground(view, ColorUtil.createRoundSelector(0, config.getBackgroundColor(),
					DensityUtil.dp2px(view.getContext(), 4f)));
			return true;
		}

		return super.apply(config, viewTag, view);
	}

	@Override
	public void onLrcEnabledChanged(boolean enabled) {
		// Keeps the desktop-lyrics toggle in step with the manager, including changes made after
		// the permission grant.
		if (deskSelectView != null) {
			ViewUtil.setSelected(deskSelectView, enabled);
		}
	}

	@Override
	public void onLrcVisibilityChanged(boolean visible) {

	}

	@Override
	public void onMusicChanged(Music music) {
		super.onMusicChanged(music);
		updateOffsetText(music.getLyricOffset());
	}

	/**
	 * The offset is in milliseconds. 0 shows the normal label, 500 shows "+0.5s", and -1500 shows
	 * "-1.5s" because the number carries its own minus sign.
	 */
	private void updateOffsetText(int offset) {
		if (adjustTextView != null) {
			if (offset == 0) {
				adjustTextView.setText(R.string.lrc_time_normal);
			} else {
				adjustTextView.setText((offset < 0 ? "" : "+") + (offset / 1000.0f) + "s");
			}
		}
	}

	public static void show(BaseActivity activity, boolean error) {
		LyricSettingDialog dialog = new LyricSettingDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean(TIMESTAMP_ERROR, error);
		dialog.setArguments(bundle);
		dialog.show(activity.getSupportFragmentManager(), DIALOG_LYRIC_SETTINGS);
	}

	/**
	 * Works whether or not the dialog is showing. It returns the error flag and updates an open
	 * dialog's rows.
	 */
	public static boolean refreshTimestampError(final BaseActivity activity, LyricInfo lyricInfo) {
		// lyrics of type 5 have unusable timestamps
		boolean error = lyricInfo != null && lyricInfo.getType() == 5;
		LyricSettingDialog dialog = (LyricSettingDialog) activity.getSupportFragmentManager().findFragmentByTag(DIALOG_LYRIC_SETTINGS);
		if (dialog != null)
			dialog.updateLayoutVisibility(error);
		return error;
	}

	/**
	 * Stores the selected alignment index and asks the player to refresh alignment. It returns
	 * true to the button group.
	 */
	private static boolean onAlignChanged(View v, int which) {
		MusicPreferences.getInstance().putInt(KEY_LYRIC_ALIGN, which);
		AudioController.getInstance().dispatchEvent(new PlayerUpdateEvent(false, false, false, true, false));
		return true;
	}

	private static boolean onStyleChanged(View v, int which) {
		MusicPreferences.getInstance().putInt(KEY_LYRIC_STYLE, which);
		AudioController.getInstance().dispatchEvent(new PlayerUpdateEvent(false, false, false, false, true));
		return true;
	}

	private void onAutoScrollChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
		ToastUtil.show(activity, selected ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
		MusicPreferences.getInstance().putBoolean(KEY_LYRIC_AUTO_SCROLL, selected);
		AudioController.getInstance().dispatchEvent(new PlayerUpdateEvent(false, false, true, false, false));
	}

	/**
	 * The error flag hides the color and offset rows, and drives the auto-scroll row the opposite
	 * way.
	 */
	private void updateLayoutVisibility(boolean error) {
		if (contentView != null) {
			ViewUtil.setGone(contentView.findViewById(R.id.lyric_auto_scroll_layout), !error);
			ViewUtil.setGone(contentView.findViewById(R.id.lyric_color_layout), error);
			ViewUtil.setGone(contentView.findViewById(R.id.lyric_adjust_settings), error);
		}
	}

	@Override
	public void onColorChanged(int color) {
		MusicPreferences.getInstance().setLyricColor(color);
		AudioController.getInstance().dispatchEvent(new PlayerUpdateEvent(false, true, false, false, false));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lyric_desk_select) {
			// Turning desktop lyrics on needs the overlay permission; if it is missing, a request
			// is started and onResume finishes the job. The toggle's selected state is updated
			// through onLrcEnabledChanged, not here.
			if (!v.isSelected()) {
				if (!OverlayPermissionUtil.canDrawOverlays(getContext())) {
					OverlayPermissionUtil.requestPermission(activity, activity.getString(R.string.float_window_permission_tip), REQUEST_OVERLAY_LYRIC);
				} else {
					DeskLrcManager.getInstance().setDeskLrcEnabled(true);
				}
			} else {
				DeskLrcManager.getInstance().setDeskLrcEnabled(false);
			}
		} else {
			BaseDialog dialogFragment;
			if (v.getId() == R.id.lyric_adjust_settings) {
				// Closes this dialog and opens the offset or feedback dialog in its place.
				dismiss();
				dialogFragment = LyricAdjustDialog.newInstance();
			} else if (v.getId() == R.id.lyric_feedback) {
				dismiss();
				dialogFragment = LyricFeedbackDialog.newInstance();
			} else {
				return;
			}
			dialogFragment.show(getSupportFragmentManager(), null);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Size in sp-like units is progress plus 14, so the 0..8 range gives 14..22; progress
			// 3 gives 17. A broadcast is sent only when the value actually changes.
			int textSize = progress + 14;
			if (textSize != MusicPreferences.getInstance().getLyricTextSize()) {
				MusicPreferences.getInstance().setLyricTextSize(textSize);
				AudioController.getInstance().dispatchEvent(new PlayerUpdateEvent(true, false, false, false, false));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Reports the drag start and end to the base class.
		setTrackingTouch(true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		setTrackingTouch(false);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.dialog_lyric_setting, null);

		final SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.lyric_seek_bar);
		int textSize = MusicPreferences.getInstance().getLyricTextSize();
		// The bar range of 0..8 maps to text sizes of 14..22; the current size minus 14 gives the
		// starting position.
		seekBar.setMax(8);
		seekBar.setProgress(textSize - 14);
		seekBar.setOnSeekBarChangeListener(this);
		ColorSelectView colorSelectView = (ColorSelectView) contentView.findViewById(R.id.lyric_color_select);
		colorSelectView.setColor(MusicPreferences.getInstance().getLyricColor());
		colorSelectView.setOnColorChangedListener(this);
		deskSelectView = contentView.findViewById(R.id.lyric_desk_select);
		deskSelectView.setOnClickListener(this);

		SelectBox autoScrollSelectBox = (SelectBox) contentView.findViewById(R.id.lyric_auto_scroll_select);
		autoScrollSelectBox.setSelected(MusicPreferences.getInstance().getBoolean(KEY_LYRIC_AUTO_SCROLL, false));
		autoScrollSelectBox.setOnSelectChangedListener((selectBox, fromUser, selected) -> onAutoScrollChanged(selectBox, fromUser, selected));

		adjustTextView = (TextView) contentView.findViewById(R.id.lyric_adjust_text);
		contentView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
		// The feedback row is always hidden, even though onClick still handles it.
		contentView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);

		// Alignment and typeface buttons share one layout; the tag passed to attach decides which
		// children belong to each group. Alignment defaults to index 1 and style to 0.
		LinearLayout alignLayout = (LinearLayout) contentView.findViewById(R.id.lyric_align_layout);
		int align = MusicPreferences.getInstance().getInt(KEY_LYRIC_ALIGN, 1);
		ButtonGroupHelper buttonGroupHelper = new ButtonGroupHelper();
		buttonGroupHelper.attach(alignLayout, "alignButton");
		buttonGroupHelper.setSelectedIndex(align);
		buttonGroupHelper.setOnItemSelectedListener((v, which) -> onAlignChanged(v, which));

		int style = MusicPreferences.getInstance().getInt(KEY_LYRIC_STYLE, 0);
		ButtonGroupHelper styleButtonGroupHelper = new ButtonGroupHelper();
		styleButtonGroupHelper.attach(alignLayout, "typefaceButton");
		styleButtonGroupHelper.setSelectedIndex(style);
		styleButtonGroupHelper.setOnItemSelectedListener((v, which) -> onStyleChanged(v, which));
		ViewUtil.setSelected(deskSelectView, MusicPreferences.getInstance().isShowDesktopLyrics());
		// Arguments are always set by show(), which supplies the timestamp-error flag.
		updateLayoutVisibility(getArguments().getBoolean(TIMESTAMP_ERROR));
		// Fills the offset text from the current song.
		onMusicChanged(AudioController.getInstance().getCurrentMusic());
		DeskLrcManager.getInstance().addListener(this);
		return contentView;
	}
}
