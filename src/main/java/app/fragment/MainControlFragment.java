/*
 * Full control panel with title, artist, favorite, previous/play/next buttons, current and total
 * time, and a seek bar the user can drag. The track passed to onMusicChanged is kept in music, and
 * seeking, progress display and favorite toggling read it. updateProgress keeps the bar and time
 * text in step with playback but leaves a pressed bar alone. It resets both when the track is
 * missing or cannot be seeked. Tapping any other part of the panel opens MusicPlayActivity.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import base.BaseFragment;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import app.util.ViewBounceAnimator;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;
import music.controller.MusicUtils;

import skin.SkinConfig;

import util.ColorFilterUtil;
import util.ColorUtil;

public class MainControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar progressBar;
    private ImageView favoriteButton;
    private ImageView playPauseButton;
    private TextView titleView;
    private TextView artistView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Last track given to onMusicChanged, null until one arrives. onProgressChanged and
     * updateProgress check it before use.
     */
    private Music music;

    public static MainControlFragment newInstance() {
        MainControlFragment controlFragment = new MainControlFragment();
        // Attaches an empty argument bundle, and nothing is stored in it here.
        Bundle bundle = new Bundle();
        controlFragment.setArguments(bundle);
        return controlFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle args) {
        progressBar = view.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        favoriteButton = view.findViewById(R.id.main_control_favorite);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        titleView = view.findViewById(R.id.main_control_title);
        artistView = view.findViewById(R.id.main_control_artist);
        currentTimeView = view.findViewById(R.id.main_control_curr_time);
        totalTimeView = view.findViewById(R.id.main_control_total_time);
        playPauseButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_previous).setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        // The root view is clickable too, and its clicks fall into the default branch of onClick.
        view.setOnClickListener(this);
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user trigger a seek.
        if (fromUser) {
            // Seeking is skipped when no track is known or the track's id is -1.
            if (music != null && music.getId() != -1) {
                AudioController.getInstance().seekTo(progress, false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music == null) return;
        progressBar.setMax(music.getDuration());
        totalTimeView.setText(MusicUtils.formatTime(music.getDuration()));
        // For a non-seekable track the bar is disabled and zeroed. On the next updateProgress call
        // its max is also replaced by 100.
        if (!music.isSeekable()) {
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
        } else {
            progressBar.setEnabled(true);
        }
        favoriteButton.setSelected(music.isFavorite());
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        // Stored after the views are updated. updateProgress, onProgressChanged and the favorite
        // click read this field.
        this.music = music;
    }

    @Override
    public void updateProgress(int progress) {
        if (music != null && music.isSeekable()) {
            // While the user holds the bar its position is not overwritten, but the current-time
            // text still follows playback.
            if (!progressBar.isPressed()) progressBar.setProgress(progress);
            currentTimeView.setText(MusicUtils.formatTime(progress));
        } else {
            // With no track or a non-seekable one, the bar resets to 0 of 100 and the time shows
            // zero.
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeView.setText(MusicUtils.formatTime(0L));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_control_favorite:
                // The bounce animation plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(music)) {
                    ViewBounceAnimator.getInstance().bounce(view);
                }
                break;
            case R.id.main_control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.main_control_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.main_control_next:
                AudioController.getInstance().playNext();
                break;
            // Any other clicked view, including the panel root, opens the full player screen.
            default:
                AndroidUtil.start(activity, MusicPlayActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the bar and time text to the controller's current position on each resume.
        updateProgress(AudioController.getInstance().getPosition());
    }

    @Override
    public boolean apply(SkinConfig skinTheme, Object tag, View view) {
        // The seekBar tag gets a progress drawable and thumb in the theme color, with the track
        // color chosen by light or dark theme. mainControlFavorite gets a tint list that changes
        // color when selected. Other tags go to the base class, and true means the tag was
        // handled.
        if ("seekBar".equals(tag)) {
            ((com.prisario.music.view.SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(skinTheme.isLightTheme() ? 0x1a000000 : 0x26ffffff, skinTheme.getThemeColor(), 30));
            ((com.prisario.music.view.SeekBar) view).setThumbColor(skinTheme.getThemeColor());
        } else if ("mainControlFavorite".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(skinTheme.getTextColor(), 0xffff5a5a));
        } else
            return super.apply(skinTheme, tag, view);
        return true;
    }
}
