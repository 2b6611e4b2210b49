/*
 * Shows a large-control playback screen for the current track: title, artist, elapsed and total
 * time, a seek bar, and buttons for previous, next, play/pause, play mode, favorite, queue and
 * close, plus optional skip-forward and skip-backward buttons. onViewCreated binds the views and
 * then reads the current track, playing state, play mode and position from the AudioController
 * singleton, so the screen is filled in before any later update arrives. Taps and seek-bar drags
 * go back to AudioController. The overridden hooks onMusicChanged, onPlayingChanged,
 * updateModeIcon and updateProgress write player state into the views. apply recolors tagged views
 * for the active skin.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.util.MusicPreferences;
import app.util.ViewBounceAnimator;

import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import music.controller.AudioController;
import music.controller.MusicUtils;

import playmode.PlayModeHelper;

import media.plus.music.musicplayer.R;

import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import app.common.StringUtil;
import util.ViewUtil;

import androidx.core.graphics.ColorUtils;

import skin.SkinConfig;

import base.BaseFragment;

public class DriveModeFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView titleText;
    private TextView artistText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;
    private ImageView playPauseButton;
    private ImageView modeButton;
    private ImageView favoriteButton;
    /**
     * Track last passed to onMusicChanged, used both to detect a track change and as the target of
     * the favorite toggle; null until onViewCreated makes its first call.
     */
    private Music music;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drive_mode;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        titleText = rootView.findViewById(R.id.drive_mode_title);
        artistText = rootView.findViewById(R.id.drive_mode_artist);
        playPauseButton = rootView.findViewById(R.id.drive_mode_play_pause);
        modeButton = rootView.findViewById(R.id.drive_mode);
        favoriteButton = rootView.findViewById(R.id.drive_mode_favorite);
        // The favorite icon is one drawable with an unselected and a selected vector;
        // onMusicChanged switches between them through setSelected using the track's favorite
        // flag.
        favoriteButton.setImageDrawable(ColorFilterUtil.createSelectedDrawable(activity,
                new int[]{R.drawable.vector_drive_favorite, R.drawable.vector_drive_favorite_select}));
        progressBar = rootView.findViewById(R.id.drive_mode_progress);
        // The fragment listens to its own seek bar so that a user drag is turned into a seek in
        // onProgressChanged.
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeText = rootView.findViewById(R.id.drive_mode_curr_time);
        totalTimeText = rootView.findViewById(R.id.drive_mode_total_time);

        rootView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        rootView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        ImageView backward;
        ImageView forward;
        View previousView = rootView.findViewById(R.id.drive_mode_previous);
        previousView.setOnClickListener(this);
        View nextView = rootView.findViewById(R.id.drive_mode_next);
        nextView.setOnClickListener(this);
        // With the show_forward_backward preference on (default off), the skip buttons get their
        // icons and click handling; otherwise they are hidden and previous, play/pause and next
        // are resized to the large icon size.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            forward = rootView.findViewById(R.id.drive_mode_forward);
            forward.setImageResource(MusicUtils.getForwardIcon());
            forward.setOnClickListener(this);

            backward = rootView.findViewById(R.id.drive_mode_backward);
            backward.setImageResource(MusicUtils.getBackwardIcon());
            backward.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
            int width = LayoutDirectionUtil.getDimen(activity, R.dimen.drive_large_icon_size);
            // Padding centers a 40dp glyph in the enlarged square: for a 72px square at a density
            // where 40dp is 40px, padding is (72 - 40) / 2 = 16px on each side.
            int padding = (width - DensityUtil.dp2px(activity, 40f)) / 2;
            int margin = DensityUtil.dp2px(activity, 2f);
            // Previous gets left padding reduced and right padding increased by margin, and next
            // gets the mirror, so each glyph shifts sideways while the total horizontal padding
            // stays 2 * padding; with padding 16 and margin 2, previous gets 14 left and 18 right.
            // Play/pause gets no padding, so its glyph fills the square.
            applyIconSize(previousView, width, padding - margin, padding, padding + margin, padding);
            applyIconSize(playPauseButton, width, 0, 0, 0, 0);
            applyIconSize(nextView, width, padding + margin, padding, padding - margin, padding);
            // These tags match the previousView and nextView case in apply, which only exists for
            // the layout without skip buttons.
            previousView.setTag("previousView");
            nextView.setTag("nextView");
        }
        playPauseButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        // Initial sync from the controller; onMusicChanged runs first so the seek bar's max is set
        // before updateProgress places the current position.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayingChanged(AudioController.getInstance().isPlaying());
        updateModeIcon();
        updateProgress(AudioController.getInstance().getPosition());
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; an id with no branch is ignored.
        int i = v.getId();
        if (i == R.id.drive_mode_close) {
            activity.onBackPressed();
        } else if (i == R.id.drive_mode_queue) {
            ActivityMusicQueue.start(activity);
        } else if (i == R.id.drive_mode_previous) {
            AudioController.getInstance().previous();
        } else if (i == R.id.drive_mode_play_pause) {
            AudioController.getInstance().togglePlayPause();
        } else if (i == R.id.drive_mode_next) {
            AudioController.getInstance().playNext();
        } else if (i == R.id.drive_mode_favorite) {
            // The bounce plays only when toggleFavorite returns true; this handler does not change
            // the button's selected state itself.
            if (AudioController.getInstance().toggleFavorite(music)) {
                ViewBounceAnimator.getInstance().bounce(v);
            }
        } else if (i == R.id.drive_mode) {
            // Sets the mode PlayModeHelper.nextMode returns; the mode icon is not changed in this
            // handler.
            AudioController.getInstance().setPlayMode(PlayModeHelper.nextMode());
        } else if (i == R.id.drive_mode_backward) {
            // Skip buttons seek relative to the current position by the configured step, passing
            // the same false flag that onProgressChanged passes to seekTo.
            AudioController.getInstance().seekBy(MusicUtils.getBackwardStep(), false);
        } else if (i == R.id.drive_mode_forward) {
            AudioController.getInstance().seekBy(MusicUtils.getForwardStep(), false);
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // The selected state mirrors playback; apply's playPauseButton case gives the selected and
        // unselected states different tints.
        playPauseButton.setSelected(playing);
    }

    @Override
    public void updateModeIcon() {
        modeButton.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode()));
    }

    @Override
    public void updateProgress(int current) {
        currentTimeText.setText(MusicUtils.formatTime(current));
        // While the user is pressing the seek bar, player updates leave the thumb alone so a drag
        // is not pulled back, but the elapsed-time text still updates.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(current);
        }
    }

    @Override
    public void onMusicChanged(Music current) {
        // Compare against the previously shown track before the field is overwritten; current is
        // dereferenced below without a null check, so callers must pass a track.
        boolean changed = !StringUtil.isEqual(music, current);
        this.music = current;
        titleText.setText(current.getTitle());
        artistText.setText(current.getArtist());
        favoriteButton.setSelected(current.isFavorite());
        // Only a new track resets progress and elapsed time to 0 and recomputes whether seeking is
        // allowed, so repeated calls for the same track keep the position; a track id of -1
        // disables the seek bar.
        if (changed) {
            progressBar.setProgress(0);
            progressBar.setEnabled(current.getId() != -1);
            currentTimeText.setText(MusicUtils.formatTime(0L));
        }
        // Max and total time are set on every call, even when the track is unchanged.
        progressBar.setMax(current.getDuration());
        totalTimeText.setText(MusicUtils.formatTime(current.getDuration()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not flagged fromUser are ignored, so only the user's drag seeks the player.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Posted to run after the current touch event is handled; it resets the thumb to the
        // player's actual position.
        seekBar.post(this::syncProgress);
    }

    private void syncProgress() {
        progressBar.setProgress(AudioController.getInstance().getPosition());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // Sets a square size for the icon and applies the given padding.
    private void applyIconSize(View view, int iconSize, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A view with no layout params keeps its size and only receives the padding.
        if (layoutParams != null) {
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // Each branch handles one view tag and returns true to claim it; any other tag falls
        // through to the base implementation.
        if ("seekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(skinConfig.getThemeColor());
            // The track color depends on whether the theme is light, while the progress part and
            // the thumb use the theme color.
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(skinConfig.isLightTheme() ? 0x26000000 : 0x80FFFFFF, skinConfig.getThemeColor(), 20));
            return true;
        }
        if ("playPauseButton".equals(tag)) {
            // Play/pause uses the accent color in the light theme and the text color otherwise.
            int tintColor = skinConfig.isLightTheme() ? skinConfig.getThemeColor() : skinConfig.getTextColor();
            // The two state colors are tintColor and the text color with its alpha set to 204 of
            // 255 (80%).
            ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(tintColor, ColorUtils.setAlphaComponent(skinConfig.getTextColor(), 204)));
            return true;
        }
        if ("favorite".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(skinConfig.getTextColor(), -42406));
            ViewUtil.setBackground(view, ColorUtil.createRippleDrawable(0, skinConfig.getBackgroundColor()));
            return true;
        }
        if ("controlButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.getTextColor()));
            ViewUtil.setBackground(view, ColorUtil.createRippleDrawable(0, skinConfig.getBackgroundColor()));
            return true;
        }
        if ("previousView".equals(tag) || "nextView".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.getTextColor()));
            // Unlike controlButton, which passes 0 as the first ripple color, previous and next
            // get a first color chosen by whether the theme is light.
            ViewUtil.setBackground(view, ColorUtil.createRippleDrawable(skinConfig.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF, skinConfig.getBackgroundColor()));
            return true;
        }
        return super.apply(skinConfig, tag, view);
    }
}
