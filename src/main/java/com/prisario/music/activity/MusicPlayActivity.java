package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragment.FullLyricFragment;
import app.fragment.QueueFragment;
import app.music.image.MusicImageLoader;
import app.util.ViewBounceAnimator;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.SkinImageView;
import com.prisario.music.view.SeekBar;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;
import music.controller.MusicUtils;

import playmode.PlayModeHelper;

import skin.SkinConfig;

import util.ColorUtil;
import util.StatusBarUtil;

/**
 * The full player: cover over a blurred copy of it, title, artist, favourite, seek bar with times,
 * play mode, previous/play/next. The queue (QueueFragment) and the lyric page (FullLyricFragment)
 * open over it in main_fragment_container; while one of them is there the player page beneath is
 * hidden, and back closes it first.
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View contentView;
    private SkinImageView skinView;
    private ImageView albumView;
    private TextView titleView;
    private TextView artistView;
    private ImageView favoriteButton;
    private ImageView modeButton;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private Music music;
    private boolean queueShown;
    private boolean queueAttached;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        contentView = rootView.findViewById(R.id.music_play_content);
        skinView = rootView.findViewById(R.id.music_play_skin);
        albumView = rootView.findViewById(R.id.music_play_album);
        titleView = rootView.findViewById(R.id.music_play_title);
        artistView = rootView.findViewById(R.id.music_play_artist);
        favoriteButton = rootView.findViewById(R.id.music_play_favorite);
        modeButton = rootView.findViewById(R.id.music_play_mode);
        playPauseButton = rootView.findViewById(R.id.music_play_play_pause);
        progressBar = rootView.findViewById(R.id.music_play_progress);
        currentTimeView = rootView.findViewById(R.id.music_play_curr_time);
        totalTimeView = rootView.findViewById(R.id.music_play_total_time);
        progressBar.setOnSeekBarChangeListener(this);
        rootView.findViewById(R.id.music_play_back).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_lyric).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_queue).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_previous).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_next).setOnClickListener(this);
        albumView.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        // The lyric page goes on the back stack (also when restored); the player page shows again
        // once it is popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateContentVisibility);
        updateContentVisibility();
        // The player state is read once here; later changes arrive through the player callbacks.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayingChanged(AudioController.getInstance().isPlaying());
        updateModeIcon();
        updateProgress(AudioController.getInstance().getPosition());
    }

    /**
     * White status bar icons, as the page is dark whatever the skin.
     */
    @Override
    protected boolean isStatusBarLight(SkinConfig skin) {
        return false;
    }

    /**
     * Called by QueueFragment: while the queue is shown the player page is hidden, so the queue
     * reads over the blurred background alone.
     */
    public void setQueueShown(boolean shown) {
        queueShown = shown;
        updateContentVisibility();
    }

    /**
     * Called by QueueFragment: while the queue is in the container, back closes it rather than the
     * player.
     */
    public void setQueueAttached(boolean attached) {
        queueAttached = attached;
    }

    private void updateContentVisibility() {
        boolean covered = queueShown || getSupportFragmentManager().getBackStackEntryCount() > 0;
        contentView.setVisibility(covered ? View.INVISIBLE : View.VISIBLE);
    }

    private void showQueue() {
        if (!queueAttached) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, new QueueFragment(), QueueFragment.class.getSimpleName())
                    .commit();
        }
    }

    private void showLyricPage() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
                .add(R.id.main_fragment_container, new FullLyricFragment(), FullLyricFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (queueAttached) {
            Fragment queue = getSupportFragmentManager().findFragmentByTag(QueueFragment.class.getSimpleName());
            if (queue != null) {
                getSupportFragmentManager().beginTransaction().remove(queue).commit();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_play_back:
                onBackPressed();
                break;
            case R.id.music_play_album:
            case R.id.music_play_lyric:
                showLyricPage();
                break;
            case R.id.music_play_queue:
                showQueue();
                break;
            case R.id.music_play_favorite:
                // The bounce plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(music)) {
                    ViewBounceAnimator.getInstance().bounce(view);
                }
                break;
            case R.id.music_play_mode:
                AudioController.getInstance().setPlayMode(PlayModeHelper.nextMode());
                break;
            case R.id.music_play_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.music_play_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.music_play_next:
                AudioController.getInstance().playNext();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music == null) {
            return;
        }
        this.music = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());
        progressBar.setMax(music.getDuration());
        // A track that can't be seeked gets a disabled bar.
        progressBar.setEnabled(music.isSeekable());
        totalTimeView.setText(MusicUtils.formatTime(music.getDuration()));
        MusicImageLoader.loadCoverLarge(albumView, music);
        MusicImageLoader.loadSkinCover(skinView, music);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void updateModeIcon() {
        modeButton.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode()));
    }

    @Override
    public void updateProgress(int progress) {
        // While the bar is pressed, playback ticks leave the thumb under the user's finger.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeView.setText(MusicUtils.formatTime(progress));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags seek; progress set by updateProgress is not fed back to the player.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean apply(SkinConfig skin, Object tag, View view) {
        // The bar sits on the dark page, so its track is light whatever the skin.
        if ("musicPlaySeekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(skin.getThemeColor());
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(0x4dffffff, skin.getThemeColor(), 4));
            return true;
        }
        return super.apply(skin, tag, view);
    }
}
