/*
 * Shows the current track's lyric full screen and keeps it in step with playback. onViewCreated
 * wires the back, setting and search buttons, wraps the LyricView in a LyricPanelController,
 * applies the stored lyric display preferences, then syncs with the play state and track that
 * AudioController already holds. After that the host's callbacks drive it: updateProgress moves
 * the lyric time, onMusicChanged reloads the lyric, onEvent reapplies settings or a track's
 * offset, and pause and resume switch the controller's foreground flag. lyricView and
 * lyricController are set only in onViewCreated, and several callbacks use them unchecked, so
 * those callbacks need the view created first.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import music.controller.AudioController;

import media.plus.music.musicplayer.R;

import app.common.StringUtil;

import app.datamodel.PlayerUpdateEvent;

import app.dialog.LyricSearchDialog;
import app.dialog.LyricSettingDialog;

import app.lyric.LyricHelper;
import app.lyric.LyricPanelController;
import app.datamodel.MusicHolder;

import app.util.MusicPreferences;

import base.BaseFragment;

import util.ToastUtil;

public class FullLyricFragment extends BaseFragment {

    private LyricView lyricView;
    private LyricPanelController lyricController;
    private Music music;

    private void onBackClick(View view) {
        navigateBack();
    }

    /**
     * The settings dialog shows the rows that fit the loaded lyric: auto-scroll for untimed text,
     * colour and timing for timed lines.
     */
    private void onSettingClick(View view) {
        LyricSettingDialog.show(activity, lyricController.isLyricReady());
    }

    /**
     * As from the "No lyrics found" text, a track with id -1 gets a toast instead.
     */
    private void onSearchClick(View view) {
        if (music.getId() == -1) {
            ToastUtil.show(activity, R.string.list_is_empty);
        } else {
            LyricSearchDialog.newInstance(music).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onPlayingChanged(boolean focused) {
        lyricController.setFocused(focused);
    }

    @Override
    public void onEvent(Object o) {
        super.onEvent(o);
        if (o instanceof PlayerUpdateEvent) {
            applyLyricSettings((PlayerUpdateEvent) o);
        } else if (o instanceof MusicHolder) {
            Music music = ((MusicHolder) o).getMusic();
            // Only a holder for the track now shown changes the view's offset, so an offset edit
            // on another track leaves this view alone.
            if (StringUtil.isEqual(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.full_lyric_back).setOnClickListener(FullLyricFragment.this::onBackClick);
        view.findViewById(R.id.full_lyric_setting).setOnClickListener(this::onSettingClick);
        view.findViewById(R.id.full_lyric_search).setOnClickListener(this::onSearchClick);
        lyricView = view.findViewById(R.id.full_lyric_view);
        lyricController = new LyricPanelController(activity, lyricView);
        lyricController.setVisible(true);
        // An initial pass through applyLyricSettings, so the view starts with the stored
        // preferences instead of waiting for a settings event.
        applyLyricSettings(new PlayerUpdateEvent(true, true, false, true, true));
        // Picks up playback that was already running, since no change callback reports the state
        // from before this view existed.
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    /**
     * Each flag in the event gates one preference read, so only the properties marked as changed
     * are applied again. The null checks make an event that arrives before onViewCreated do
     * nothing.
     */
    public void applyLyricSettings(PlayerUpdateEvent event) {
        if (lyricView != null) {
            if (event.isTextSizeChanged()) {
                lyricView.setFontSize(MusicPreferences.getInstance().getLyricTextSize(), true);
            }
            if (event.isTextColorChanged()) {
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (event.isTextAlignChanged()) {
                // Alignment falls back to 1 and typeface to 0 when no value is stored under these
                // keys.
                lyricView.setTextAlign(MusicPreferences.getInstance().getInt("lyric_align", 1));
            }
            if (event.isTypefaceChanged()) {
                lyricView.setTextTypeface(MusicPreferences.getInstance().getInt("lyric_style", 0));
            }
        }
        if (lyricController != null) {
            lyricController.onSettingsChanged(event);
        }
    }

    @Override
    public void updateProgress(int time) {
        lyricView.setCurrentTime(time);
    }

    @Override
    public void onPause() {
        super.onPause();
        lyricController.setForeground(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricController.setForeground(true);
        // Moves the lyric to the current position at once, so it does not show a stale line until
        // the next progress update.
        updateProgress(AudioController.getInstance().getPosition());
    }

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        // The track is stored first so that onSearchClick and the offset check in onEvent compare
        // against it, then its lyric is loaded into the view with retry.
        LyricHelper.loadLyricWithRetry(lyricView, music);
    }

}
