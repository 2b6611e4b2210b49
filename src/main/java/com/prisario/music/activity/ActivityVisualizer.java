/*
 * Full-screen audio visualizer with close, previous and next buttons laid over it. initView finds
 * the views, registers the activity with EqualizerManager and builds the first visualizer in the
 * frame; onAudioData then forwards frames to it, and onDestroy unregisters and releases it. Next
 * and previous rebuild the visualizer with a new style index. Tapping anything else shows or hides
 * the buttons, which hide again three seconds after being shown.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.equalizer.EqualizerManager;
import com.prisario.music.model.equalizer.VisualizerListener;

import media.plus.music.musicplayer.R;
import music.controller.AudioController;

public class ActivityVisualizer extends BaseActivity implements
		View.OnClickListener, VisualizerListener {

	private FrameLayout frameLayout;
	private ImageView closeButton;
	private ImageView previousButton;
	private ImageView nextButton;

	private OpenGLVisualizerJni mVisualizer;
	/**
	 * Current style; starts at 3 and only ever takes 0, 1, 2, 3 or 6 through onClick.
	 */
	private int mStyleIndex = 3;
	private Handler mHandler = new Handler();

	private Toast toast;

	private boolean started = false;

	/**
	 * Does nothing until initView has found the frame; any earlier view is released first so only
	 * one visualizer is attached.
	 */
	private void createVisualizer() {
		if (frameLayout == null)
			return;
		releaseVisualizer();

		mVisualizer = new OpenGLVisualizerJni(this, mStyleIndex);

		mVisualizer.setOnClickListener(this);

		frameLayout.addView(mVisualizer);
	}

	/**
	 * Clearing mVisualizer also stops onAudioData from forwarding frames until a new view is
	 * built.
	 */
	private void releaseVisualizer() {
		frameLayout.removeAllViews();
		if (mVisualizer != null) {
			mVisualizer.releaseView();
			mVisualizer.setOnClickListener(null);
			mVisualizer = null;
		}
	}

	private Runnable hideRunnable = this::toggleControls;

	private void scheduleAutoHide() {
		mHandler.postDelayed(hideRunnable, 3000);
	}

	/**
	 * If any button is visible, all three hide; otherwise all show and an auto-hide is queued.
	 * Hiding cancels a pending auto-hide, because that runnable calls this same toggle and would
	 * bring the buttons back.
	 */
	final void toggleControls() {
		if ((closeButton.getVisibility() == View.VISIBLE)
				|| (previousButton.getVisibility() == View.VISIBLE)
				|| (nextButton.getVisibility() == View.VISIBLE)) {
			closeButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			closeButton.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.top_out));
			previousButton.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_out));
			nextButton.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_out));
			mHandler.removeCallbacks(hideRunnable);
		} else {
			closeButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			closeButton.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.top_in));
			previousButton.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_in));
			nextButton.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_in));
			scheduleAutoHide();
		}

	}

	@Override
	public final void onAudioData(boolean isPcmSound, byte[] data) {
		// Only non-PCM data is passed on, and only while a visualizer exists.
		if ((!isPcmSound) && (mVisualizer != null))
			mVisualizer.processFrame(data);
	}

	@Override
	public final boolean isActive() {
		// True only between onStart and onStop while the player is playing.
		return this.started && AudioController.getInstance().isPlaying();
	}

	@Override
	public void onClick(View view) {
		// Styles cycle through 0, 1, 2, 3 and 6
		switch (view.getId()) {
		case R.id.visuali_close:
			onBackPressed();
			break;
		// Trace for next: 2 becomes 3, 3 becomes 6, and 6 wraps to 0; previous runs the other way,
		// 0 to 6 and 6 to 3.
		case R.id.visuali_next:
			if (mStyleIndex < 3)
				mStyleIndex = (mStyleIndex + 1);
			else if (mStyleIndex == 3)
				mStyleIndex = 6;
			else
				mStyleIndex = 0;
			createVisualizer();
			break;
		case R.id.visuali_previous:
			if (mStyleIndex == 0)
				mStyleIndex = 6;
			else if (mStyleIndex == 6)
				mStyleIndex = 3;
			else
				mStyleIndex = (mStyleIndex - 1);
			createVisualizer();
			break;

		// Any other view using this listener, such as the visualizer itself, toggles the buttons.
		default:
			toggleControls();
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_visualizer;
	}

	@Override
	protected void initView(View root, Bundle savedInstanceState) {
		frameLayout = ((FrameLayout) findViewById(R.id.visuali_framelayout));
		closeButton = ((ImageView) findViewById(R.id.visuali_close));
		previousButton = ((ImageView) findViewById(R.id.visuali_previous));
		nextButton = ((ImageView) findViewById(R.id.visuali_next));
		closeButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Registration here is paired with removeListener in onDestroy.
		EqualizerManager.getInstance().addListener(this);
		createVisualizer();
		scheduleAutoHide();
	}

	protected void onDestroy() {
		EqualizerManager.getInstance().removeListener(this);

		releaseVisualizer();

		toast = null;

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}
}
