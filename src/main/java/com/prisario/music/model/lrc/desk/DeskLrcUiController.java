/*
 * Shows floating desktop lyrics in a system overlay window with playback buttons, drag-to-move,
 * font-size and opacity controls, and preset or custom lyric colours. show() builds the views
 * through initView, registers with AudioController as a MusicListener, restores saved state from
 * MusicPreferences and adds the root to the WindowManager; hide() undoes this. The shared
 * layoutParams and maxY are changed by dragging, locking and showing or hiding controls, and each
 * change is pushed with updateViewLayout only while the window is attached. Controls hide
 * themselves 5 seconds after showing or after a touch is released, because this class is also the
 * Runnable that gets posted.
 */
package com.prisario.music.model.lrc.desk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import app.lrc.DeskLrcManager;
import app.lrc.DeskLrcPresetPanel;
import app.lrc.GradientHelper;
import app.lyric.LyricHelper;
import app.util.AppUtils;
import app.util.MusicPreferences;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import common.AppContext;
import common.AppLog;
import common.ConfigUtils;
import util.DensityUtil;
import util.ScreenUtil;

import listener.MusicListener;

import music.controller.AudioController;
import music.controller.ToastHelper;

import media.plus.music.musicplayer.R;

import playmode.PlayModeHelper;

import skin.SkinConfig;

import window.WindowHelper;

public class DeskLrcUiController implements MusicListener, View.OnClickListener, Runnable, SeekBar.OnSeekBarChangeListener, DeskLrcDragLayout.OnTouchAndClickListener, DeskLrcRootLayout.OnActionListener {

    /**
     * Gradient stops for the non-highlighted lyric colour bar; bar progress 0..100 is mapped
     * across these stops by GradientHelper.interpolateColor.
     */
    public static final int[] NORMAL_COLORS = {0xFFFFFFFF, 0xFF558BFF, 0xFFF74344, 0xFFFFF413, 0xFF1EFF3E, 0xFF08E6D6};
    /**
     * Gradient stops for the highlighted (current line) colour bar, used the same way as
     * NORMAL_COLORS.
     */
    public static final int[] CURRENT_COLORS = {0xFF558BFF, 0xFFF74344, 0xFFFFF413, 0xFF1EFF3E, 0xFF08E6D6};
    private static final String TAG = "DeskLurUiController";
    private DeskLrcRootLayout rootLayout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LyricView lyricView;
    private ImageView modeButton;
    private ImageView favoriteButton;
    private ImageView playPauseButton;
    private View settingLayout;
    private TextView presetColorText;
    private TextView customColorText;
    private SeekBar currentColorBar;
    private SeekBar normalColorBar;
    private SeekBar alphaBar;
    private DeskLrcPresetPanel colorAdapter;
    private ViewFlipper colorFlipper;
    private ImageView fontZoomOutButton;
    private ImageView fontZoomInButton;
    /**
     * Largest allowed window y, which is screen height minus window height; moveWindow clamps y
     * into 0..maxY so the window cannot go below the screen bottom.
     */
    private int maxY;

    /**
     * Both buttons start selected, and only the button whose limit has been reached is deselected.
     * 14 and 24 match the clamp range in changeFontSize, so at size 14 zoom-out is deselected and
     * at 24 zoom-in is deselected.
     */
    private void updateZoomButtons(int size) {
        fontZoomInButton.setSelected(true);
        fontZoomOutButton.setSelected(true);
        switch (size) {
            case 14:
                fontZoomOutButton.setSelected(false);
                break;
            case 24:
                fontZoomInButton.setSelected(false);
                break;
            default:
                break;
        }
    }

    // Recomputes the lowest window position once the new layout height is known.
    private void updateMaxY() {
        // Posting defers the read until after the next layout pass, so getHeight returns the
        // height after a visibility or font change rather than the old one.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                maxY = ScreenUtil.getScreenHeight(settingLayout.getContext()) - rootLayout.getHeight();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        // Returns early when the views already exist and the orientation is unchanged. Otherwise
        // everything is rebuilt, including new layout params and a new root.
        if (rootLayout != null && !WindowHelper.isOrientationChanged(rootLayout.getResources().getConfiguration()))
            return;
        WindowHelper.init(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // The window type is chosen by ConfigUtils.isOreoOrLater:
        // TYPE_APPLICATION_OVERLAY if supported, else TYPE_PHONE.
        layoutParams.type = ConfigUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable plus not touch-modal lets key input and touches outside the window go to
        // whatever is underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.horizontalMargin = DensityUtil.dp2px(context, 10f);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        // Inflating through an AppTheme wrapper resolves the layout's theme attributes even when
        // the caller's context carries no app theme.
        context = new ContextThemeWrapper(context, R.style.AppTheme);
        rootLayout = (DeskLrcRootLayout) LayoutInflater.from(context).inflate(R.layout.layout_desk_lrc, null);
        lyricView = (LyricView) rootLayout.findViewById(R.id.desk_lrc_view);
        modeButton = (ImageView) rootLayout.findViewById(R.id.desk_lrc_mode);
        favoriteButton = (ImageView) rootLayout.findViewById(R.id.desk_lrc_favorite);
        playPauseButton = (ImageView) rootLayout.findViewById(R.id.desk_lrc_play_pause);
        settingLayout = rootLayout.findViewById(R.id.setting_layout);
        colorFlipper = (ViewFlipper) rootLayout.findViewById(R.id.viewFlipper);
        customColorText = (TextView) rootLayout.findViewById(R.id.desk_lrc_custom_color);
        presetColorText = (TextView) rootLayout.findViewById(R.id.desk_lrc_preset_color);
        currentColorBar = (SeekBar) rootLayout.findViewById(R.id.desk_lrc_current_color_seekBar);
        normalColorBar = (SeekBar) rootLayout.findViewById(R.id.desk_lrc_normal_color_seekBar);
        colorAdapter = new DeskLrcPresetPanel(context, (RecyclerView) rootLayout.findViewById(R.id.recyclerview), lyricView, currentColorBar, normalColorBar);
        alphaBar = (SeekBar) rootLayout.findViewById(R.id.desk_lrc_alpha_seekBar);
        fontZoomOutButton = (ImageView) rootLayout.findViewById(R.id.desk_lrc_font_zoom_out);
        fontZoomInButton = (ImageView) rootLayout.findViewById(R.id.desk_lrc_font_zoom_in);
        rootLayout.findViewById(R.id.desk_lrc_previous).setOnClickListener(this);
        rootLayout.findViewById(R.id.desk_lrc_next).setOnClickListener(this);
        rootLayout.findViewById(R.id.desk_lrc_local).setOnClickListener(this);
        rootLayout.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);
        rootLayout.findViewById(R.id.desk_lrc_lock).setOnClickListener(this);
        rootLayout.findViewById(R.id.desk_lrc_setting).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        presetColorText.setOnClickListener(this);
        customColorText.setOnClickListener(this);
        fontZoomOutButton.setOnClickListener(this);
        fontZoomInButton.setOnClickListener(this);
        currentColorBar.setOnSeekBarChangeListener(this);
        normalColorBar.setOnSeekBarChangeListener(this);
        alphaBar.setOnSeekBarChangeListener(this);
        currentColorBar.setMax(100);
        normalColorBar.setMax(100);
        alphaBar.setMax(60);
        currentColorBar.setProgressDrawable(GradientHelper.createGradientDrawable(context, CURRENT_COLORS));
        normalColorBar.setProgressDrawable(GradientHelper.createGradientDrawable(context, NORMAL_COLORS));
        // The root is not attached yet, so it is measured unconstrained to get a height for maxY.
        // For example, a screen of 2000 and a height of 400 give maxY 1600 and a default y of 800.
        if (rootLayout.getMeasuredHeight() == 0)
            rootLayout.measure(0, 0);
        maxY = ScreenUtil.getScreenHeight(context) - rootLayout.getMeasuredHeight();
        layoutParams.y = MusicPreferences.getInstance().getDeskLrcPosition(maxY / 2);
        // A zero move only clamps the restored y into 0..maxY. It does this only when the root is
        // already attached.
        moveWindow(0, false);
        rootLayout.setOnActionListener(this);
        ((DeskLrcDragLayout) (rootLayout.findViewById(R.id.desk_lrc_parent_layout))).setOnTouchAndClickListener(this);
    }

    /**
     * Adds the delta and clamps it. For example, y 1500 plus 300 with maxY 1600 gives 1600. The
     * position is saved only when saveY is true.
     */
    private void moveWindow(float moveY, boolean saveY) {
        if (isShowing()) {
            layoutParams.y = (int) Math.max(0f, Math.min(maxY, layoutParams.y + moveY));
            windowManager.updateViewLayout(rootLayout, layoutParams);
            if (saveY)
                MusicPreferences.getInstance().setDeskLrcPosition(layoutParams.y);
        }
    }

    /**
     * Flipper child 0 is the preset panel and child 1 is the custom gradient bars. With reload
     * set, the stored selection is reapplied to the bars and the lyric view; without it, only the
     * tabs change.
     */
    private void switchColorMode(boolean usePreset, boolean reload) {
        presetColorText.setSelected(usePreset);
        customColorText.setSelected(!usePreset);
        colorFlipper.setDisplayedChild(usePreset ? 0 : 1);
        if (reload) {
            if (usePreset) {
                colorAdapter.restorePreset();
            } else {
                int progress = MusicPreferences.getInstance().getDeskLrcCurrentColor();
                currentColorBar.setProgress(progress);
                // Progress out of 100 becomes a 0..1 fraction along the gradient, so progress 50
                // takes the midpoint colour of CURRENT_COLORS.
                int color = GradientHelper.interpolateColor(CURRENT_COLORS, progress / 100f);
                currentColorBar.setThumbOverlayColor(color);
                lyricView.setCurrentTextColor(color);
                progress = MusicPreferences.getInstance().getDeskLrcNormalColor();
                normalColorBar.setProgress(progress);
                color = GradientHelper.interpolateColor(NORMAL_COLORS, progress / 100f);
                normalColorBar.setThumbOverlayColor(color);
                lyricView.setNormalTextColor(color);
            }
        }
    }

    /**
     * Steps by 2 within 14..24. For example, 23 zoomed in becomes 25, which is clamped to 24. At a
     * limit newSize equals size, and the method returns without saving or redrawing.
     */
    private void changeFontSize(boolean zoomIn) {
        int size = MusicPreferences.getInstance().getDeskLrcSize();
        int newSize;
        if (zoomIn) {
            newSize = size + 2;
            if (newSize > 24)
                newSize = 24;
        } else {
            newSize = size - 2;
            if (newSize < 14)
                newSize = 14;
        }
        if (newSize == size)
            return;
        MusicPreferences.getInstance().setDeskLrcSize(newSize);
        lyricView.setFontSize(newSize, false);
        updateZoomButtons(newSize);
    }

    /**
     * Loads saved opacity and font size into the lyric view and matching controls; called from
     * show() after the views exist.
     */
    private void restoreAppearance() {
        float alpha = MusicPreferences.getInstance().getDeskLrcAlpha();
        // The alpha bar covers 0.4..1.0 as progress 0..60.
        alphaBar.setProgress((int) (alpha * 100) - 40);
        lyricView.setAlpha(alpha);
        int size = MusicPreferences.getInstance().getDeskLrcSize();
        lyricView.setFontSize(size, false);
        updateZoomButtons(size);
    }

    /**
     * Only previews while the user drags; the values are persisted in onStopTrackingTouch.
     * Programmatic setProgress calls are ignored because fromUser is false.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == currentColorBar) {
                int color = GradientHelper.interpolateColor(CURRENT_COLORS, progress / 100f);
                currentColorBar.setThumbOverlayColor(color);
                lyricView.setCurrentTextColor(color);
            } else if (seekBar == normalColorBar) {
                int color = GradientHelper.interpolateColor(NORMAL_COLORS, progress / 100f);
                normalColorBar.setThumbOverlayColor(color);
                lyricView.setNormalTextColor(color);
            } else if (seekBar == alphaBar) {
                // The inverse of restoreAppearance's mapping: progress 30 gives (40 + 30) / 100 =
                // 0.7.
                lyricView.setAlpha((40 + progress) / 100f);
            }
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onEvent(Object event) {
    }

    /**
     * y is the drag delta. It is cast to int, and the position is saved on every drag event.
     */
    @Override
    public void onDrag(View v, float y) {
        moveWindow((int) y, true);
    }

    @Override
    public void onTouchDown(View v) {
        // Cancels the pending auto-hide so the controls stay up while the user is touching.
        rootLayout.removeCallbacks(this);
    }

    @Override
    public void onSingleTap(View v) {
        // Toggles the controls, using the top bar's visibility as the current state.
        setControlsVisible(rootLayout.findViewById(R.id.desk_lrc_top).getVisibility() != View.VISIBLE);
    }

    @Override
    public void onTouchRelease(View v) {
        // Restarts the 5-second countdown, after which run() hides the controls.
        rootLayout.postDelayed(this, 5000);
    }

    @Override
    public void updateModeIcon() {
        modeButton.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode()));
    }

    @Override
    public void updateProgress(int time) {
        lyricView.setCurrentTime(time);
    }

    @Override
    public void onLayoutClick(View v) {
        // A tap on the layout only hides the controls; it never shows them.
        if (rootLayout.findViewById(R.id.desk_lrc_top).getVisibility() == View.VISIBLE)
            setControlsVisible(false);
    }

    /**
     * A failure in initView is logged, and the method then continues with any root that already
     * exists. It returns if there is no root or the root is already attached, so repeated calls do
     * not register twice.
     */
    public void show(Context context) {
        try {
            initView(context);
        } catch (Exception e) {
            AppLog.logError(TAG, e);
        }
        if (rootLayout == null || rootLayout.getParent() != null)
            return;
        AudioController.getInstance().addListener(this);
        updateModeIcon();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        updateProgress(AudioController.getInstance().getPosition());
        onPlayingChanged(AudioController.getInstance().isPlaying());
        // Applies the saved lock without a toast. Controls start hidden when locked and visible
        // when not.
        setLocked(MusicPreferences.getInstance().isDeskLrcLock(), false);
        setControlsVisible(!MusicPreferences.getInstance().isDeskLrcLock());
        // A stored preset index of -1 selects custom colour mode; any other value selects preset
        // mode.
        switchColorMode(MusicPreferences.getInstance().getDeskLrcPresetColor() != -1, true);
        restoreAppearance();
        try {
            // The window is added only after all state has been applied. The auto-hide is
            // scheduled once the window is attached.
            windowManager.addView(rootLayout, layoutParams);
            rootLayout.postDelayed(this, 5000);
        } catch (Exception e) {
            AppLog.logError(TAG, e);
        }
    }

    /**
     * Detaches the listener and cancels the auto-hide before removing the window.
     */
    public void hide() {
        if (!isShowing())
            return;
        AudioController.getInstance().removeListener(this);
        try {
            rootLayout.removeCallbacks(this);
            windowManager.removeViewImmediate(rootLayout);
        } catch (Exception e) {
            AppLog.logError(TAG, e);
        } finally {
            // Runs even if removal threw; it detaches the root from any remaining parent so
            // isShowing reports false afterwards.
            if (rootLayout.getParent() != null)
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
    }

    /**
     * Attachment is judged by whether the root has a parent, which it has while it is added to the
     * WindowManager.
     */
    public boolean isShowing() {
        return rootLayout != null && rootLayout.getParent() != null;
    }

    @Override
    public void onClick(View v) {
        // Zoom and settings actions change the window height, so they recompute maxY afterwards.
        switch (v.getId()) {
            case R.id.desk_lrc_mode:
                AudioController.getInstance().setPlayMode(PlayModeHelper.nextMode());
                break;
            case R.id.desk_lrc_favorite:
                AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic());
                break;
            case R.id.desk_lrc_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.desk_lrc_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.desk_lrc_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.desk_lrc_preset_color:
                switchColorMode(true, false);
                break;
            case R.id.desk_lrc_custom_color:
                switchColorMode(false, false);
                break;
            case R.id.desk_lrc_font_zoom_in:
                changeFontSize(true);
                updateMaxY();
                break;
            case R.id.desk_lrc_font_zoom_out:
                changeFontSize(false);
                updateMaxY();
                break;
            case R.id.desk_lrc_local:
                // Opens the app's launcher screen from the application context and shows a hint
                // toast.
                Context context = AppContext.getInstance().getContext();
                context.startActivity(AppUtils.createLauncherIntent(context));
                new ToastHelper(context).showText(R.string.start_page_tip);
                break;
            case R.id.desk_lrc_cancel:
                DeskLrcManager.getInstance().setDeskLrcEnabled(false);
                break;
            case R.id.desk_lrc_lock:
                DeskLrcManager.getInstance().setDeskLrcShown(true);
                break;
            case R.id.desk_lrc_setting:
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    settingLayout.setVisibility(View.GONE);
                    rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
                } else {
                    settingLayout.setVisibility(View.VISIBLE);
                    rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.VISIBLE);
                    // Opening settings selects the saved colour tab without reloading the values.
                    switchColorMode(MusicPreferences.getInstance().getDeskLrcPresetColor() != -1, false);
                }
                updateMaxY();
                break;
        }
    }

    /**
     * Reapplies string resources, for example after a locale change, because the views were
     * inflated with the old configuration. It also reloads the lyrics.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (rootLayout == null)
            return;
        presetColorText.setText(R.string.preset_color);
        customColorText.setText(R.string.custom_color);
        ((TextView) rootLayout.findViewById(R.id.title1)).setText(R.string.present);
        ((TextView) rootLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
        ((TextView) rootLayout.findViewById(R.id.title3)).setText(R.string.transparency);
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Persists a value when the drag ends. A change to either colour bar sets the preset index to
     * -1, meaning custom, and refreshes the preset panel. A change to the alpha bar returns before
     * that, so the preset choice is kept.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == currentColorBar)
            MusicPreferences.getInstance().setDeskLrcCurrentColor(seekBar.getProgress());
        else if (seekBar == normalColorBar)
            MusicPreferences.getInstance().setDeskLrcNormalColor(seekBar.getProgress());
        else if (seekBar == alphaBar) {
            float alpha = (40 + seekBar.getProgress()) / 100f;
            MusicPreferences.getInstance().setDeskLrcAlpha(alpha);
            return;
        } else
            return;
        MusicPreferences.getInstance().setDeskLrcPresetColor(-1);
        colorAdapter.loadSelectedPreset();
    }

    @Override
    public void onSkinChanged(SkinConfig config) {
    }

    /**
     * Locking adds FLAG_NOT_TOUCHABLE so every touch passes through the window, and dims the
     * window to 0.7 where window alpha is supported. Unlocking reverses both.
     */
    public void setLocked(boolean locked, boolean showTips) {
        boolean alphaSupported = ConfigUtils.isAlphaSupported();
        if (locked) {
            if (alphaSupported)
                layoutParams.alpha = 0.7f;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            if (alphaSupported)
                layoutParams.alpha = 1.0f;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (isShowing())
            windowManager.updateViewLayout(rootLayout, layoutParams);
        // 0 means no toast. A toast is shown only when showTips is true, and which message is used
        // depends on the lock state and the notification style setting.
        int messageRes = 0;
        if (showTips)
            if (locked) {
                if (ConfigUtils.isNotificationStyleSupported() && !MusicPreferences.getInstance().getBoolean("old_notification", false))
                    messageRes = R.string.desk_lrc_locked_tips_2;
                else
                    messageRes = R.string.desk_lrc_locked_tips;
            } else
                messageRes = R.string.desk_lrc_unlocked_tips;
        if (messageRes != 0)
            new ToastHelper(AppContext.getInstance().getContext()).showText(messageRes);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void run() {
        // Posted with a delay by show() and onTouchRelease, and cancelled by onTouchDown and
        // hide().
        setControlsVisible(false);
    }

    @Override
    public void onMusicChanged(Music oldMusic) {
        // Loads lyrics for the given track into the view and mirrors the track's favourite flag on
        // the button. Despite the name, show() and onConfigurationChanged pass the current track.
        LyricHelper.loadLyricWithMessage(lyricView, oldMusic);
        favoriteButton.setSelected(oldMusic.isFavorite());
    }

    /**
     * Visible controls clear the not-focusable and not-touch-modal flags so the window can take
     * input. Hiding restores both flags, closes the settings panel and makes the background
     * transparent. The top bar becomes INVISIBLE rather than GONE, so it keeps its space.
     */
    public void setControlsVisible(boolean visible) {
        if (rootLayout == null)
            return;
        if (visible) {
            rootLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.drawable.shape_desk_lrc);
            rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            rootLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.INVISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.color.transparent);
            settingLayout.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        if (isShowing())
            windowManager.updateViewLayout(rootLayout, layoutParams);
        // The height changes with the bottom bar and settings panel, so maxY is recomputed after
        // layout.
        updateMaxY();
    }
}
