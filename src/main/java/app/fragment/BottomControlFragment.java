/*
 * Mini player bar with a read-only progress bar, play/pause, next and queue buttons, and a looping
 * pager of track pages that can be swiped to change songs. AudioController holds the playback
 * state, and callbacks such as onMusicChanged, onPlayingChanged and updateProgress copy it into
 * the views. Anything that moves the pager runs only while the fragment is resumed. Otherwise
 * pendingRefresh is set, and onResume does the work later. Whether the play mode is random decides
 * which list the pager shows, and a change of that flag triggers a refresh.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.ui.adapter.MainControlPagerAdapter;

import base.BaseFragment;

import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import app.dialog.PlayQueueDialog;

import app.datamodel.BooleanHolder;
import app.datamodel.IntHolder;

import app.util.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;
import music.controller.MusicUtils;

import skin.SkinConfig;

public class BottomControlFragment extends BaseFragment implements LoopViewPager.OnPageChangeListener, View.OnClickListener {
    private SeekBar progressBar;
    private ImageView playPauseButton;
    private LoopViewPager viewPager;
    private MainControlPagerAdapter pagerAdapter;
    /**
     * Starts true so the first onResume rebuilds the pager. It is set again whenever a refresh or
     * track change arrives while the fragment is not resumed.
     */
    private boolean pendingRefresh = true;
    /**
     * Caches whether the play mode is random. When true, refresh fills the pager from the play
     * mode's queue instead of the controller's music list copy.
     */
    private boolean fromPlaylist;

    public static BottomControlFragment newInstance() {
        BottomControlFragment controlFragment = new BottomControlFragment();
        return controlFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_bottom_control_panel;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        // Swipe-to-change defaults to on, and the same flag gates both the adapter and the pager.
        boolean slidingSwitch = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        fromPlaylist = AudioController.getInstance().getPlayMode().isRandom();

        progressBar = view.findViewById(R.id.main_music_progress);
        // Disabled so this bar only shows progress and cannot be dragged to seek.
        progressBar.setEnabled(false);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);

        viewPager = view.findViewById(R.id.main_control_pager);
        pagerAdapter = new MainControlPagerAdapter(inflater);
        pagerAdapter.setSlideEnabled(slidingSwitch);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(slidingSwitch);

        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        view.findViewById(R.id.main_control_list).setOnClickListener(this);
        // Pulls the controller's current play state and track into the freshly built views.
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // Only page changes reported as coming from the user start playback.
        if (fromUser) {
            // The first user swipe while looping is enabled turns looping off on the adapter and
            // writes false through setSlidingSwitch.
            if (pagerAdapter.isLoopEnabled()) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                pagerAdapter.setLoopEnabled(false);
            }
            // Maps the swiped page to a position in the controller's music list copy, not in the
            // adapter's list, and plays from that index. playList receives null as its first
            // argument.
            int index = MusicUtils.indexOf(AudioController.getInstance().getMusicListCopy(true), pagerAdapter.getMusic(position));
            AudioController.getInstance().playList(null, index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void updateModeIcon() {
        boolean newValue = AudioController.getInstance().getPlayMode().isRandom();
        // Refreshes only when the random flag actually changes, so repeated calls with the same
        // mode leave the pager alone.
        if (fromPlaylist != newValue) {
            fromPlaylist = newValue;
            refresh();
        }
    }

    @Override
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_control_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.main_control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.main_control_list:
                PlayQueueDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does the work deferred while not resumed: reloads the pages, syncs progress, then
        // rebinds the page views.
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh();
            updateProgress(AudioController.getInstance().getPosition());
            pagerAdapter.rebindPages();
        }
    }

    @Override
    public void onSkinChanged(SkinConfig skinTheme) {
        super.onSkinChanged(skinTheme);
        // pagerAdapter is null until onViewCreated runs, so skin changes before that are skipped
        // here.
        if (pagerAdapter != null) {
            pagerAdapter.applyTheme(skinTheme);
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // An IntHolder event triggers a full reload, while a BooleanHolder carries the
        // swipe-to-change setting.
        if (event instanceof IntHolder) {
            refresh();
        } else if (event instanceof BooleanHolder) {
            // viewPager and pagerAdapter are both assigned in onViewCreated, so checking one
            // guards both.
            if (viewPager != null) {
                BooleanHolder holder = (BooleanHolder) event;
                viewPager.setEnabled(holder.isEnabled());
                pagerAdapter.setSlideEnabled(holder.isEnabled());
            }
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, and the bar keeps its current state.
        if (music == null) return;
        progressBar.setMax(music.getDuration());
        // A track with id -1 has its progress forced to 0.
        if (music.getId() == -1) {
            progressBar.setProgress(0);
        }
        // Moving the pager needs the fragment resumed. Otherwise onResume later runs refresh,
        // which also scrolls to the current track.
        if (isResumed()) {
            pagerAdapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
            pagerAdapter.rebindPages();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public boolean apply(SkinConfig skinTheme, Object tag, View view) {
        // Handles only the bottomControlBackground tag, picking a background color by light or
        // dark theme. Other tags go to the base class, and returning true means the tag was
        // handled.
        if ("bottomControlBackground".equals(tag)) {
            view.setBackgroundColor(skinTheme.isLightTheme() ? 0x0d000000 : 0x1a000000);
        } else
            return super.apply(skinTheme, tag, view);
        return true;
    }

    @Override
    public void refresh() {
        if (isResumed()) {
            List<Music> musicList = new ArrayList<>();
            // The source is copied into a new ArrayList, so the placeholder added below never
            // touches the controller's list or queue.
            musicList.addAll(fromPlaylist ? AudioController.getInstance().getPlayMode().getQueue() : AudioController.getInstance().getMusicListCopy(true));
            // An empty source still yields one page, Music.empty(), so the pager always has
            // something to show.
            if (musicList.isEmpty()) {
                musicList.add(Music.empty());
            }
            pagerAdapter.setMusics(musicList);
            // Pages are replaced before scrolling, so scrollToMusic works on the new list.
            pagerAdapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
            updateProgress(AudioController.getInstance().getPosition());
        } else {
            pendingRefresh = true;
        }
    }
}
