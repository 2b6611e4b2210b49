/*
 * Provides a full-screen lock-screen player that mirrors the current track, play state, progress,
 * lyrics and a live clock. All controls forward to the `AudioController` singleton. `initView`
 * seeds the views once by calling the same update methods used later for playback changes. The
 * `LockScreenClock` is built in `initData`, ticks only between `onStart` and `onStop`, and pushes
 * date and time through `onTimeChanged`. The screen closes only through the slide layout, because
 * back is ignored.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.util.MusicPreferences;
import app.util.ViewBounceAnimator;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.SkinImageView;
import com.prisario.music.model.lock.LockRightLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import app.lyric.LyricHelper;
import app.popupmenu.LockPopup;
import app.dialog.LockScreenQueueDialog;

import music.controller.MusicUtils;
import music.controller.AudioController;

import playmode.PlayModeHelper;

import media.plus.music.musicplayer.R;

import common.AppContext;
import common.AppLog;
import util.ColorFilterUtil;

import lockscreen.LockScreenClock;
import lockscreen.TimeListener;

import app.music.image.MusicImageLoader;


import app.theme.PictureTheme;
import skin.SkinManager;

public class LockActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, LockRightLayout.OnSlideCompleteListener, TimeListener {
    private LockScreenClock clock;
    private SkinImageView playSkin;
    private LockRightLayout pullLayout;
    private ImageView albumCover;
    private TextView timeText;
    private TextView dateText;
    private TextView titleText;
    private TextView artistText;
    private LyricView lyricView;
    private ImageView modeIcon;
    private ImageView playPauseButton;
    private ImageView favouriteButton;
    private TextView currentTimeText;
    private SeekBar progressBar;
    private TextView totalTimeText;


    /**
     * Returning `false` presumably tells the base class not to reserve status-bar space, so the
     * layout fills the screen.
     */
    @Override
    protected boolean useStatusBar() {
        return false;
    }

    public static void start(Context context) {
// The log line is written only when app logging is enabled.
if (AppLog.enabled){
        Log.e("LockController", "open");
}
        Intent intent = new Intent(context, LockActivity.class);

        // `FLAG_ACTIVITY_NEW_TASK` lets a non-activity context start this screen, and
        // `FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS` keeps it out of the recent-apps list.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );
        try {
            // If the given context cannot start the activity, the launch is retried once through
            // the application, when one is available; a second failure is not caught.
            context.startActivity(intent);
        }catch (Exception e){
            Application application=AppContext.getInstance().getApplication();
            if (application!=null){
                application.startActivity(intent);
            }
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        currentTimeText = (TextView) rootView.findViewById(R.id.lock_curr_time);
        totalTimeText = (TextView) rootView.findViewById(R.id.lock_total_time);
        progressBar = (SeekBar) rootView.findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);
        playSkin = (SkinImageView) rootView.findViewById(R.id.lock_play_skin);
        albumCover = (ImageView) rootView.findViewById(R.id.lock_play_album);
        timeText = (TextView) rootView.findViewById(R.id.lock_time);
        dateText = (TextView) rootView.findViewById(R.id.lock_date);
        titleText = (TextView) rootView.findViewById(R.id.lock_play_title);
        artistText = (TextView) rootView.findViewById(R.id.lock_play_artist);
        lyricView = (LyricView) rootView.findViewById(R.id.lock_play_lrc);
        modeIcon = (ImageView) rootView.findViewById(R.id.control_mode);

        playPauseButton = (ImageView) rootView.findViewById(R.id.control_play_pause);
        // Tints the play/pause icon white for the enabled state.
        ImageViewCompat.setImageTintList(playPauseButton, new ColorStateList(new int[][]{ColorFilterUtil.STATE_ENABLED}, new int[]{Color.WHITE}));
        favouriteButton = (ImageView) rootView.findViewById(R.id.lock_play_favourite);

        rootView.findViewById(R.id.control_previous).setOnClickListener(this);
        rootView.findViewById(R.id.control_next).setOnClickListener(this);
        rootView.findViewById(R.id.lock_more).setOnClickListener(this);
        rootView.findViewById(R.id.lock_play_queue).setOnClickListener(this);

        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeIcon.setOnClickListener(this);

        pullLayout = (LockRightLayout) rootView.findViewById(R.id.pull);
        pullLayout.setOnSlideCompleteListener(this);

        // Seeds every view from the controller's current state, so the screen is correct before
        // any playback event arrives.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayingChanged(AudioController.getInstance().isPlaying());
        updateProgress(AudioController.getInstance().getPosition());
        updateModeIcon();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The clock's time format comes from preferences. The listener must be set before `setup`,
        // so the first `onTimeChanged` call reaches this activity.
        clock = new LockScreenClock( this,
                MusicPreferences.getInstance().getLockTimeFormat());
        clock.setListener(this);
        clock.setup();
        return super.initData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // back is ignored on the lock screen
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.lock_more:
                LockPopup popupMenu = new LockPopup(this);
                popupMenu.show2(view);
                break;
            case R.id.lock_play_queue:
                LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
                break;
            case R.id.control_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.lock_play_favourite:
                // The bounce plays only when the toggle reports success.
                if (AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic())) {
                    ViewBounceAnimator.getInstance().bounce(view);
                }
                break;
            case R.id.control_mode:
                // Advances to the next play mode.
                AudioController.getInstance().setPlayMode(PlayModeHelper.nextMode());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after `super.onDestroy()`; `clock` is assumed to be set by `initData`.
        clock.dismissDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the clock when the running screen is launched again.
        clock.refresh();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags seek, so progress updates set in code never feed back into playback;
            // `false` is passed as the second seek argument.
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onSlideCompleted(View view) {
        // Hides the slid-away view before finishing, so it does not flash back while the activity
        // closes.
        view.setVisibility(View.GONE);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ticks only while visible; `onStop` stops it.
        clock.startTicking();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clock.stopTicking();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The pull layout's intercept flag is cleared while the seek bar is dragged and set back
        // to `true` in `onStopTrackingTouch`.
        pullLayout.setDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        pullLayout.setDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        favouriteButton.setSelected(music.isFavorite());
        // The duration sets the bar's maximum, so later `updateProgress` positions use the same
        // units.
        progressBar.setMax(music.getDuration());
        totalTimeText.setText(MusicUtils.formatTime(music.getDuration(), true));
        MusicImageLoader.loadMusicCoverDefault(albumCover, music);
        // Preference value 1, the default, shows the song's cover as the background; any other
        // value shows the current skin's picture, cast to `PictureTheme`.
        if (MusicPreferences.getInstance().getInt("lock_background", 1) == 1) {
            MusicImageLoader.loadSkinCover(playSkin, music);
        } else {
            MusicImageLoader.loadSkinUrl(playSkin, ((PictureTheme) SkinManager.getInstance().getCurrentSkin()).getPicturePath());
        }
        LyricHelper.loadLyricWithNotice(lyricView, music);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onTimeChanged(String date, String time) {
        dateText.setText(date);
        timeText.setText(time);
    }

    @Override
    public void updateModeIcon() {
        if (modeIcon != null) {
            modeIcon.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode()));
        }
    }

    @Override
    public void updateProgress(int progress) {
        if (lyricView != null) {
            lyricView.setCurrentTime(progress);
        }
        // While the bar is pressed its position is left alone so a drag is not overwritten. The
        // lyric time and elapsed-time text still update.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeText.setText(MusicUtils.formatTime(progress, true));
    }
}
