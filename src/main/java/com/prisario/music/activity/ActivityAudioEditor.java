/*
 * Lets the user cut a section out of one audio track and save it as a new file. launch checks the
 * file type and passes the track in a bundle; onPostCreate opens a ClipPlayer for playback and
 * loads the decoded waveform on a background executor, and the editing controls stay disabled
 * until that load succeeds. The waveform view holds the clip bounds, and each edit path (dragging,
 * typed times, the plus and minus buttons, marking the playing position) pushes the new bounds
 * into the player and refreshes the start, end and length texts. Saving pauses playback, validates
 * the range, goes through one or two dialogs and then runs a background task that writes the clip,
 * records it in the database and closes the screen.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.util.AdHelper;
import app.util.AppUtils;
import app.util.ConfigFactory;
import app.util.MusicPreferences;
import app.util.StoragePaths;
import app.util.ToolbarUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import skin.SkinConfig;
import theme.ImageBlurUtils;
import skin.SkinManager;

import app.theme.TagViewThemer;
import app.database.PlaylistDatabase;
import music.controller.AudioController;

import media.plus.music.musicplayer.R;

import outputstream.FileTarget;
import outputstream.MediaStoreTarget;
import outputstream.OutputTarget;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import common.AppLog;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtils;
import common.FileUtil;
import util.KeyboardHelper;
import util.StatusBarUtil;
import app.common.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

import dialog.TrackedDialog;
import dialog.DialogManager;

import clip.ClipPlayer;
import touch.RepeatTouchListener;
import clip.SoundFile;

public class ActivityAudioEditor extends BaseActivity implements ClipPlayer.PlayerListener,
        SoundWaveView.OnClipChangedListener, View.OnClickListener, RepeatTouchListener.RepeatListener,
        TimeEditText.OnInputTimeChangedListener {
    /**
     * Holds the decoded audio and the clip's left and right bounds in milliseconds; the text
     * fields and the player are kept in step with it.
     */
    private SoundWaveView waveView;

    private TextView lengthText;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    private ImageView playButton;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;

    private ImageView previousButton;
    private ImageView nextButton;
    private TextView startLabel;
    private TextView endLabel;
    private Toolbar toolbar;

    /**
     * Track being edited, read from the launch bundle in onPostCreate, with Music.empty() when
     * none was passed.
     */
    private Music music;
    /**
     * Created in onPostCreate, so it is null before then, and the lifecycle methods check for
     * that.
     */
    private ClipPlayer clipPlayer;
    /**
     * Cached pool created in onPostCreate and shared by the load task and every save task.
     */
    private Executor executor;

    /**
     * Called after the waveform loads, after each zoom and after a layout rebuild, because
     * setControlsEnabled leaves these two buttons alone.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * Saving needs a non-empty frame range and a clip longer than 39 ms (getClipDuration is shown
     * as milliseconds elsewhere). A short clip triggers a warning first only while the
     * ignore-60-seconds preference is on: with an exclude duration of 60000 and a 30000 ms clip
     * the warning is shown, and with the preference off the name dialog opens directly.
     */
    private void validateAndSave(SaveClipTask saveTask) {
        if (saveTask.startFrame < saveTask.endFrame && saveTask.duration > 39) {
            long duration = saveTask.duration;
            boolean ignore60 = MusicPreferences.getInstance().isIgnore60Seconds();
            boolean ignore = duration < MusicPreferences.getInstance().getExcludeDuration() && ignore60;
            if (ignore) {
                showOverwriteWarning(saveTask, true);
            } else {
                showSaveAsDialog(saveTask);
            }
        } else {
            showClipError();
        }
    }

    /**
     * The extension is taken without its dot and checked against SoundFile before anything starts;
     * the track travels under the key "music" inside the "music_bundle" extra, which onPostCreate
     * reads back.
     */
    public static void launch(Context act, Music music) {
        String type = FileUtil.getExtension(music.getPath(), false);
        if (SoundFile.isSupported(type)) {
            Intent intent = new Intent(act, ActivityAudioEditor.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("music", music);
            intent.putExtra("music_bundle", bundle);
            act.startActivity(intent);
        } else {
            ToastUtil.show(act, act.getString(R.string.format_not_support, type));
        }
    }

    /**
     * Disabled from initView until the sound file loads and again during a save; the play button's
     * enabled state doubles as the flag that a file is loaded and no save is running.
     */
    private void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

    private void showClipError() {
        final DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(this);
        config.title = getString(R.string.error);
        config.message = getString(R.string.song_clip_error);
        config.positiveText = getString(R.string.ok);
        DialogManager.show(this, config);
    }

    /**
     * Proposes a name from the track title that does not clash with a file in the clips folder,
     * and preselects it so typing replaces it. Empty input or a name that already exists shows a
     * toast and leaves the dialog open for another try; only a free name starts the save task,
     * with the full path as its parameter.
     */
    private void showSaveAsDialog(final SaveClipTask saveTask) {
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        SkinManager.getInstance().applySkin(editText, TagViewThemer.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtils.setMaxLength(editText, 120);
        KeyboardHelper.showSoftInput(editText, this);
        final String extension = FileUtil.getExtension(music.getPath(), true);
        String path = FileUtil.createUniquePath(StoragePaths.getClipsDir() + music.getTitle() + extension,
                getString(R.string.audio_editor_extension));
        editText.setText(FileUtil.getBaseName(path));
        Selection.selectAll(editText.getText());
        final DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(this);
        DialogInterface.OnClickListener saveAs = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filename = EditTextUtils.getText(editText, false);
                if (StringUtil.isEmpty(filename)) {
                    ToastUtil.show(getApplicationContext(), R.string.input_error);
                    return;
                }
                // The extension is the source file's, dot included, so the clip keeps the source
                // format.
                String result = StoragePaths.getClipsDir() + filename + extension;
                if (FileUtil.exists(result)) {
                    ToastUtil.show(getApplicationContext(), R.string.name_exist);
                } else {
                    saveTask.executeOnExecutor(executor, result);
                    TrackedDialog.dismiss(ActivityAudioEditor.this, config);
                }
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TrackedDialog.dismiss(ActivityAudioEditor.this, config);
            }
        };
        config.title = getString(R.string.save);
        config.contentView = editText;
        // adjust pan, keyboard always visible
        config.softInputMode = 37;
        config.positiveText = getString(R.string.save).toUpperCase();
        config.positiveListener = saveAs;
        config.negativeText = getString(R.string.cancel).toUpperCase();
        config.negativeListener = cancel;
        config.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideSoftInput(editText, ActivityAudioEditor.this);
            }
        };
        DialogManager.show(this, config);
    }

    /**
     * Both answers continue to the name dialog; "yes" also switches the ignore-60-seconds
     * preference off when it was on, so later short clips skip this warning.
     */
    private void showOverwriteWarning(final SaveClipTask saveTask, final boolean ignore60) {
        final DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(this);
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ignore60) {
                    MusicPreferences.getInstance().setIgnore60Seconds(false);
                }
                showSaveAsDialog(saveTask);
                TrackedDialog.dismiss(ActivityAudioEditor.this, config);
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveAsDialog(saveTask);
                TrackedDialog.dismiss(ActivityAudioEditor.this, config);
            }
        };
        config.title = getString(R.string.audio_editor_title);
        config.message = getString(R.string.audio_editor_warning);
        config.positiveText = getString(android.R.string.yes).toUpperCase();
        config.positiveListener = ok;
        config.negativeText = getString(android.R.string.no).toUpperCase();
        config.negativeListener = cancel;
        DialogManager.show(this, config);
    }

    /**
     * Negative values are raised to 0. The length shown never drops below the view's minimum
     * range: with a right edge of 1000 and a start of 990, the shown length is the minimum range
     * whenever that exceeds 10.
     */
    @Override
    public void setStartPosition(int msec) {
        if (msec < 0) {
            msec = 0;
        }
        startTimeEdit.setText(AppUtils.formatDuration(msec));
        clipPlayer.setClipStart(msec);
        int rightMilliseconds = waveView.getClipRightMilliseconds();
        int n = rightMilliseconds - msec;
        lengthText.setText(AppUtils.formatDuration((int) Math.max(waveView.getMinRangeTime(), n)));
    }

    @Override
    protected int getStatusBarColor(SkinConfig c) {
        return ImageBlurUtils.resolveThemeStyle(this, c);
    }

    @Override
    public void setPlayProgress(int msec) {
        waveView.setProgress(msec);
    }

    /**
     * When told that playing started, the clip player is paused.
     */
    @Override
    public void onPlayingChanged(boolean playing) {
        if (playing) {
            clipPlayer.pause();
        }
    }

    /**
     * Pausing here stops clip playback as soon as the screen closes, before onDestroy releases the
     * player.
     */
    @Override
    public void finish() {
        if (clipPlayer != null) clipPlayer.pause();
        super.finish();
    }

    /**
     * The argument is compared with millisecond bounds. With a clip of 10000 to 20000, a seek to
     * 5000 plays 0 to 10000, a seek to 15000 plays the clip, and a seek to 25000 plays from 20000
     * with no upper limit.
     */
    @Override
    public void onWaveformSeek(int secs) {
        int leftMilliseconds = waveView.getClipLeftMilliseconds();
        int rightMilliseconds = waveView.getClipRightMilliseconds();
        // Playback range depends on which side of the clip the seek lands
        if (secs < leftMilliseconds) {
            clipPlayer.setClipStart(0);
            clipPlayer.setClipEnd(leftMilliseconds);
        } else if (secs < rightMilliseconds) {
            clipPlayer.setClipStart(leftMilliseconds);
            clipPlayer.setClipEnd(rightMilliseconds);
        } else {
            clipPlayer.setClipStart(rightMilliseconds);
            clipPlayer.setClipEnd(Integer.MAX_VALUE);
        }
        clipPlayer.seekTo(secs);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Stops the main player so it does not sound over the clip preview.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().togglePlayPause();
        }
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Playback is paused before saving; nothing else happens while the play button is
                // disabled, that is before the waveform loads or during a save.
                if (R.id.menu_save == item.getItemId()) {
                    clipPlayer.pause();
                    if (playButton.isEnabled()) {
                        // A time still being typed is committed first, so the clip takes its bounds.
                        if (startTimeEdit.isFocused()) {
                            startTimeEdit.commitInput();
                        } else if (endTimeEdit.isFocused()) {
                            endTimeEdit.commitInput();
                        }
                        // Bounds are read after the commit above, from the waveform view rather
                        // than from the text fields.
                        SaveClipTask saveTask = new SaveClipTask(waveView.getSoundFile());
                        saveTask.setStartFrame(waveView.getStartFrame());
                        saveTask.setEndFrame(waveView.getEndFrame());
                        saveTask.setDuration(waveView.getClipDuration());
                        validateAndSave(saveTask);
                    }
                }
                return true;
            }
        });
        ToolbarUtils.autoSizeTitle(toolbar);
        waveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);
        lengthText = (TextView) findViewById(R.id.audio_editor_length);
        startTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_end_time);
        playButton = (ImageView) findViewById(R.id.audio_editor_play);
        startPlusButton = (ImageView) findViewById(R.id.audio_editor_start_plus);
        startMinusButton = (ImageView) findViewById(R.id.audio_editor_start_minus);
        endPlusButton = (ImageView) findViewById(R.id.audio_editor_end_plus);
        endMinusButton = (ImageView) findViewById(R.id.audio_editor_end_minus);
        zoomInButton = (ImageView) findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.audio_editor_zoom_out);
        startLabel = (TextView) findViewById(R.id.audio_editor_start);
        endLabel = (TextView) findViewById(R.id.audio_editor_end);
        previousButton = (ImageView) findViewById(R.id.audio_editor_previous);
        nextButton = (ImageView) findViewById(R.id.audio_editor_next);
        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        // Both seek buttons report to onFastForward through RepeatTouchListener.
        previousButton.setOnTouchListener(new RepeatTouchListener(this));
        nextButton.setOnTouchListener(new RepeatTouchListener(this));
        // Sizes of 4 dp and 1.5 dp converted to pixels for the rounded label backgrounds.
        int c = DensityUtil.dp2px(this, 4.0f);
        int w = DensityUtil.dp2px(this, 1.5f);
        ViewUtil.setBackground(startLabel, ColorUtil.createRoundRect(c, w, Color.WHITE, 0x33FFFFFF));
        ViewUtil.setBackground(endLabel, ColorUtil.createRoundRect(c, w, Color.WHITE, 0x33FFFFFF));
        ImageViewCompat.setImageTintList(zoomInButton,
                getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton,
                getResources().getColorStateList(R.drawable.selector_image_disable));
        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);
        playButton.setImageDrawable(ColorFilterUtil.createSelectedDrawable(this, new int[]{R.drawable.vector_trim_play,
                R.drawable.vector_trim_pause}));
        // Controls stay off until LoadSoundFileTask delivers a sound file.
        setControlsEnabled(false);
        // onScreenModeChanged passes a non-null bundle, so a layout rebuild does not show the ad
        // again.
        if (savedInstanceState == null) {
            AdHelper.showAd(this, null);
        }
    }

    @Override
    protected int getLayoutId() {
        // onScreenModeChanged calls this again to inflate the layout for the new orientation.
        return isLandscape ? R.layout.activity_audio_editor_land : R.layout.activity_audio_editor;
    }

    /**
     * Typed times are clamped so the start never passes the right edge and the end never falls
     * before the left edge; an empty end field snaps to the left edge. The corrected value is
     * written back into the field: with a clip of 2000 to 8000, typing 9000 as the start sets it
     * to 8000 and shows 8000.
     */
    @Override
    public void onInputTimeChanged(TimeEditText view, String text, int time) {
        if (startTimeEdit == view) {
            if (time > waveView.getClipRightMilliseconds()) {
                time = waveView.getClipRightMilliseconds();
                view.setText(AppUtils.formatDuration(time));
            }
            waveView.setClipLeft(time, false);
            clipPlayer.setClipStart(time);
        } else if (endTimeEdit == view) {
            if (TextUtils.isEmpty(text) || time < waveView.getClipLeftMilliseconds()) {
                time = waveView.getClipLeftMilliseconds();
                view.setText(AppUtils.formatDuration(time));
            }
            waveView.setClipRight(time);
            clipPlayer.setClipEnd(time);
        }
        // Length is recomputed from the view after the clamp, floored at the minimum range.
        int n = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        lengthText.setText(AppUtils.formatDuration((int) Math.max(waveView.getMinRangeTime(), n)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Marks the current playing position as the new start; this only works while playing,
            // needs the position to lie before the right edge, and ignores negative positions
            // without a message.
            case R.id.audio_editor_start: {
                if (clipPlayer.isPlaying()) {
                    int position = clipPlayer.getCurrentPosition();
                    if (position >= 0) {
                        if (position < waveView.getClipRightMilliseconds()) {
                            waveView.setClipLeft(position, false);
                            clipPlayer.setClipStart(position);
                            clipPlayer.setClipEnd(waveView.getClipRightMilliseconds());
                            startTimeEdit.setText(AppUtils.formatDuration(position));
                            lengthText.setText(AppUtils.formatDuration(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            }
            // Same for the end, where the position must lie after the left edge.
            case R.id.audio_editor_end: {
                if (clipPlayer.isPlaying()) {
                    int position = clipPlayer.getCurrentPosition();
                    if (position >= 0) {
                        if (position > waveView.getClipLeftMilliseconds()) {
                            waveView.setClipRight(position);
                            clipPlayer.setClipEnd(position);
                            endTimeEdit.setText(AppUtils.formatDuration(position));
                            lengthText.setText(AppUtils.formatDuration(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            }
            case R.id.audio_editor_play: {
                clipPlayer.togglePlay();
                break;
            }
            // Each press moves a bound by 10 ms. The start is capped at the right edge (left 5000,
            // right 5005 gives 5005, not 5010) and the end at the track length; the minus buttons
            // stop at 0 and at the left edge. setStartPosition and setEndPosition then read the
            // value back from the view, so the fields show what the view accepted.
            case R.id.audio_editor_start_plus: {
                int timeMs = Math.min(waveView.getClipRightMilliseconds(), waveView.getClipLeftMilliseconds() + 10);
                waveView.setClipLeft(timeMs, false);
                setStartPosition(waveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_start_minus: {
                int timeMs = Math.max(0, waveView.getClipLeftMilliseconds() - 10);
                waveView.setClipLeft(timeMs, false);
                setStartPosition(waveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_end_plus: {
                int timeMs = Math.min(waveView.getDuration(), waveView.getClipRightMilliseconds() + 10);
                waveView.setClipRight(timeMs);
                setEndPosition(waveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_end_minus: {
                int timeMs = Math.max(waveView.getClipLeftMilliseconds(), waveView.getClipRightMilliseconds() - 10);
                waveView.setClipRight(timeMs);
                setEndPosition(waveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_zoom_in: {
                waveView.zoomIn();
                updateZoomButtons();
                break;
            }
            case R.id.audio_editor_zoom_out: {
                waveView.zoomOut();
                updateZoomButtons();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Release the player only if onPostCreate got far enough to create it.
        if (clipPlayer != null) {
            clipPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Called by the RepeatTouchListener on the previous and next buttons; seeking happens only
     * while the clip is playing, otherwise a toast is shown.
     */
    @Override
    public void onFastForward(View view) {
        if (view == previousButton) {
            if (clipPlayer.isPlaying()) {
                clipPlayer.rewind();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        } else if (view == nextButton) {
            if (clipPlayer.isPlaying()) {
                clipPlayer.fastForward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    protected void onStop() {
        if (clipPlayer != null) clipPlayer.pause();
        super.onStop();
    }

    /**
     * When playback stops, the player's range is reset to the clip bounds, because onWaveformSeek
     * may have widened it to before or after the clip. When it starts, the main player is paused
     * so only one plays. The button and the waveform's seek state follow the flag.
     */
    @Override
    public void onPlayToggled(boolean playing) {
        if (!playing) {
            int leftPosition = waveView.getClipLeftMilliseconds();
            int rightPosition = waveView.getClipRightMilliseconds();
            clipPlayer.setClipStart(leftPosition);
            clipPlayer.setClipEnd(rightPosition);
        } else {
            AudioController.getInstance().pause();
        }
        playButton.setSelected(playing);
        waveView.setSeek(playing);
    }

    /**
     * Mirrors setStartPosition for the end: negatives become 0, and the length is the end minus
     * the clip start, floored at the minimum range.
     */
    @Override
    public void setEndPosition(int msec) {
        if (msec < 0) {
            msec = 0;
        }
        endTimeEdit.setText(AppUtils.formatDuration(msec));
        clipPlayer.setClipEnd(msec);
        int duration = msec - waveView.getClipLeftMilliseconds();
        lengthText.setText(AppUtils.formatDuration((int) Math.max(waveView.getMinRangeTime(), duration)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (rootView == null) {
            // The activity redirected itself in onCreate and has no views.
            return;
        }
        // The extra name and bundle key match those set in launch.
        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        if (music == null) {
            music = Music.empty();
        }
        // Created before any task runs; the load task below and later save tasks share it.
        executor = Executors.newCachedThreadPool();
        boolean succeeded = music != null;
        if (succeeded) {
            toolbar.setTitle(music.getTitle());
            clipPlayer = new ClipPlayer(music);
            clipPlayer.setListener(this);
            // If the player cannot prepare, the waveform is never loaded, the controls stay
            // disabled and an error toast appears.
            succeeded = clipPlayer.isPrepared();
            if (succeeded) {
                // A missing duration is taken from the player; if it is still 0, the load is
                // skipped and treated as a failure.
                if (music.getDuration() == 0) {
                    music.setDuration(clipPlayer.getDuration());
                }
                if (music.getDuration() != 0) {
                    new LoadSoundFileTask().executeOnExecutor(executor, music);
                } else {
                    succeeded = false;
                }
            }
        }

        if (!succeeded) {
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    /**
     * Rebuilds the views for the new screen mode while keeping the player, sound file and
     * executor. References to the old views are kept first so their state can be copied after
     * setContentView replaces them.
     */
    @Override
    protected void onScreenModeChanged(boolean fromUser) {
        super.onScreenModeChanged(fromUser);
        SoundWaveView oldWave = waveView;
        ImageView playView = playButton;
        TimeEditText start = startTimeEdit;
        TimeEditText end = endTimeEdit;
        setContentView(rootView = getLayoutInflater().inflate(getLayoutId(), null));
        // The non-null bundle keeps initView from showing the ad again; initView also disables the
        // controls, which the copy below restores.
        initView(rootView, new Bundle());
        // The player and the sound file already exist and are not created again; the new views
        // only need the skin.
        onSkinChanged(SkinManager.getInstance().getCurrentSkin());
        if (music != null) {
            toolbar.setTitle(music.getTitle());
        }
        // State is copied only when old views existed: the enabled state comes from the old play
        // button, and the clip bounds and zoom come from the old waveform view.
        if (oldWave != null) {
            startTimeEdit.setMinTime(start.getMinTime());
            startTimeEdit.setMaxTime(start.getMaxTime());

            endTimeEdit.setMinTime(start.getMinTime());
            endTimeEdit.setMaxTime(end.getMaxTime());

            setControlsEnabled(playView.isEnabled());
            playButton.setSelected(playView.isSelected());
            waveView.setEditorState(oldWave);

            updateZoomButtons();
        }
    }

    /**
     * Decodes the track off the main thread into the SoundFile the waveform draws; the result
     * arrives on the main thread in onPostExecute.
     */
    private class LoadSoundFileTask extends AsyncTask<Music, Void, SoundFile> {
        @Override
        protected SoundFile doInBackground(Music... params) {
            if (AppLog.DEBUG) {
                Log.e("CheapFileLoader", "doInBackground:" + params[0]);
            }
            return SoundFile.create(params[0]);
        }

        @Override
        protected void onPostExecute(SoundFile soundFile) {
            if (AppLog.DEBUG) {
                Log.e("CheapFileLoader", "onPostExecute succeed:" + (soundFile == null));
            }
            // A null SoundFile leaves the controls disabled and shows an error; on success both
            // time fields are limited to the track length.
            if (waveView != null) {
                if (soundFile != null) {
                    waveView.setSoundFile(soundFile);
                    updateZoomButtons();
                    setControlsEnabled(true);

                    startTimeEdit.setMaxTime(waveView.getDuration());
                    endTimeEdit.setMaxTime(waveView.getDuration());
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
                }
            }
        }
    }

    /**
     * Writes the chosen frame range to a new audio file and registers it. The save menu handler
     * sets the frames and duration before executeOnExecutor, whose single parameter is the
     * destination path.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {
        SoundFile soundFile;
        int startFrame;
        int endFrame;
        int duration;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        /**
         * Copies album, artist, year, genre and album id from the source track; the title is the
         * file's base name and the duration is the clip's.
         */
        private Music createClipMusic(File dstFile, Music m) {
            Music music = new Music();
            music.setTitle(FileUtil.getBaseName(dstFile.getAbsolutePath()));
            music.setAlbum(m.getAlbum());
            music.setArtist(m.getArtist());
            music.setYear(m.getYear());
            music.setGenre(m.getGenre());
            music.setAlbumId(m.getAlbumId());
            music.setDuration(duration);
            music.setSize(dstFile.length());
            music.setDateModified(dstFile.lastModified());
            music.setDateAdded(System.currentTimeMillis());
            music.setPath(dstFile.getAbsolutePath());
            return music;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            File dstFile = new File(params[0]);
            // Frame count for the save; zero or negative is raised to 1.
            int num = endFrame - startFrame;
            if (num <= 0)
                num = 1;
            boolean succeed = false;
            try {
                Music music = createClipMusic(dstFile, ActivityAudioEditor.this.music);
                // From API level 30 the clip is written through the media store, on older versions
                // to the file path directly.
                OutputTarget target =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                ? new MediaStoreTarget(music, soundFile.getFileType())
                                : new FileTarget(music);
                succeed = soundFile.save(target, startFrame, num);
                if (succeed) {
                    // A database insert returning -1 counts as a failure too.
                    succeed = PlaylistDatabase.getInstance().insertMusic(music) != -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After any failure, including an exception, the destination file is deleted so no
            // partial clip is left behind.
            if (!succeed) {
                FileUtil.delete(dstFile);
            }
            return succeed;
        }

        /**
         * Controls are off while the save runs, so the save menu item does nothing a second time.
         */
        @Override
        protected void onPreExecute() {
            ActivityAudioEditor.this.setControlsEnabled(false);
        }

        /**
         * Controls come back only while the views exist; on success the playlist listeners are
         * notified and the screen is closed.
         */
        @Override
        protected void onPostExecute(Boolean succeed) {
            if (waveView != null) {
                ActivityAudioEditor.this.setControlsEnabled(true);
            }
            ToastUtil.show(ActivityAudioEditor.this.getApplicationContext(),
                    succeed ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (succeed) {
                AudioController.getInstance().notifyPlaylistChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
