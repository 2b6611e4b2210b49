/*
 * Shows the playback queue in a full-screen dialog, with the current track's cover, an
 * "(index/count)" label and a scrolling list of the queued tracks. The dialog registers itself as
 * a listener with AudioController in onViewCreated and removes itself in onDestroyView. While
 * registered, onMusicChanged and refresh keep the label, adapter and cover in step with playback.
 * Taps in the list go back to AudioController to remove, favorite or play a track.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.LockScreenQueueAdapter;
import app.util.ViewBounceAnimator;
import app.listener.OnItemClickListener;
import theme.ImageBlurUtils;
import app.music.image.CoverTarget;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import skin.SkinConfig;

import music.controller.AudioController;

import java.util.List;

import media.plus.music.musicplayer.R;

import util.DensityUtil;
import util.ScreenUtil;

import artwork.ArtworkUtils;
import v4.ImageOptions;

import listener.MusicListener;

public class LockScreenQueueDialog extends BaseDialog<BaseActivity> implements OnItemClickListener<Music>, MusicListener {

	public static LockScreenQueueDialog newInstance() {
		return new LockScreenQueueDialog();
	}

	private ImageView coverImage;
	private TextView countText;
	private RecyclerView recycler;
	private LockScreenQueueAdapter queueAdapter;
	private LinearLayoutManager layoutManager;

	private void onBackClick(View view) {
		dismiss();
	}

	@SuppressLint("SetTextI18n")
	private void updateCountText() {
		// The play index is zero-based and shown one-based: index 2 in a queue of 10 reads
		// "(3/10)", and an index of -1 reads "(0/10)".
		int positon = AudioController.getInstance().getPlayIndex();
		int count = AudioController.getInstance().getQueueCount();
		countText.setText("(" + (positon + 1) + "/" + count + ")");
	}

	@Override
	protected Drawable getBackgroundDrawable() {
		return new ColorDrawable(Color.GRAY);
	}

	@Override
	protected float getDimAmount() {
		return 0.6f;
	}

	@Override
	protected int getDialogWidth(Configuration newConfig) {
		if (ScreenUtil.isPortrait(newConfig)) {
			// Portrait uses 72% of the screen width, so a 1080 px wide screen gives 777 px.
			// Landscape uses 60% of the screen height.
			return (int) (ScreenUtil.getScreenWidth(activity) * 0.72f);
		} else {
			return (int) (ScreenUtil.getScreenHeight(activity) * 0.6f);
		}
	}

    @Override
    protected boolean isFullScreen() {
        return true;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		// Android only accepts requestFeature before any content is added, so this has to run
		// right after the dialog is created.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		View decorView = window.getDecorView();
		int uiFlags = decorView.getSystemUiVisibility();
		// Hides the navigation bar and lays the content out under the system bars. From API 19 the
		// immersive flag keeps the bar hidden until the user swipes it back.
		uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		if (Build.VERSION.SDK_INT >= 19) {
			uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		decorView.setSystemUiVisibility(uiFlags);
		// From API 28 the window may draw into a display cutout on the short edges, so the
		// full-screen layout is not inset around it.
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the root's layout params are not applied; the
		// dialog base class sizes the window instead.
		View view = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
		view.findViewById(R.id.dialog_back).setOnClickListener(this::onBackClick);
		ImageBlurUtils.loadBlurBackground(view.findViewById(R.id.dialog_background));
		coverImage = view.findViewById(R.id.dialog_image);
		countText = view.findViewById(R.id.dialog_count);
		recycler = view.findViewById(R.id.dialog_recycler);
		// The layout manager is kept in a field so onViewCreated can scroll to the playing track.
		recycler.setLayoutManager(layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		recycler.setAdapter(queueAdapter = new LockScreenQueueAdapter(activity, inflater));
		queueAdapter.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the views are torn down, matching the addListener in onViewCreated,
		// so no callback reaches views that are being destroyed.
		AudioController.getInstance().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers first, then pulls the current queue and track, so the dialog shows present
		// state and receives every change from then on.
		AudioController.getInstance().addListener(this);
		refresh();
		onMusicChanged(AudioController.getInstance().getCurrentMusic());
		int position = AudioController.getInstance().getPlayIndex();
		// Scrolls only when the index lies inside the adapter, so -1 or an index past the list
		// leaves the list at the top.
		if (position >= 0 && position < queueAdapter.getItemCount()) {
			layoutManager.scrollToPosition(position);
		}
	}

	/**
	 * These listener callbacks do nothing here; only onMusicChanged and refresh update this
	 * dialog.
	 */
	@Override
	public void updateModeIcon() {
	}

	@Override
	public void updateProgress(int newState) {
	}

	@Override
	public void onPlayingChanged(boolean refresh) {
	}

	@Override
	public void onEvent(Object object) {
	}

	@Override
	public void onSkinChanged(SkinConfig skinConfig) {
	}

	@Override
	public void onItemClick(Music item, View v, int p) {
		// The id of the tapped view picks the action, and p is the row's adapter position within
		// the queue.
		if (v.getId() == R.id.music_item_remove) {
			AudioController.getInstance().removeMusicAt(p);
		} else if (v.getId() == R.id.music_item_favorite) {
			// The bounce animation plays only when toggleFavorite returns true.
			if (AudioController.getInstance().toggleFavorite(item)) {
				ViewBounceAnimator.getInstance().bounce(v);
			}
		} else {
			// A tap anywhere else in the row starts playback at position p through playList, with
			// null as the list.
			AudioController.getInstance().playList(null, p);
		}
	}

	@Override
	public void onMusicChanged(Music music) {
		updateCountText();
		queueAdapter.setCurrentMusic(music);
		// Cover loading is skipped when ArtworkUtils.isInvalid reports the activity invalid; the
		// count and the highlighted track are still updated.
		if (!ArtworkUtils.isInvalid(activity)) {
			// The cover is decoded at 60 dp square in ARGB_8888 and delivered to the ImageView
			// through a CoverTarget.
			int comWidth = DensityUtil.dp2px(activity, 60.0f);
			com.bumptech.glide.Glide.with(activity).load(ArtworkUtils.getMusicArtwork(music))
					.override(comWidth, comWidth)
                    .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
					.apply(ImageOptions.cover).into(new CoverTarget(coverImage));
		}
	}

	@Override
	public void refresh() {
		// Reloads the whole queue into the adapter and then the label, so a removal changes both
		// the list and the count.
		List<Music> queue = AudioController.getInstance().getMusicListCopy(false);
		queueAdapter.setQueue(queue);
		updateCountText();
	}
}
