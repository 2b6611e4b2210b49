/*
 * Builds the settings screen for a floating status-bar lyric. Two switches, two choice dialogs,
 * five seek bars and a color strip each pass their change to the RenreVikManager singleton. The
 * screen then redraws from the LyricSettings object that initView fetched from it. initView must
 * run before any handler, because every handler uses the fields it assigns. Turning the lyric on
 * needs overlay permission: onEnableClick requests it, onRestart picks up the result, and onResume
 * switches the lyric off if the permission has gone.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.LyricColorAdapter;
import common.ArrayHelper;
import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;
import decoration.SpaceItemDecoration;
import app.renrevik.RenreVikManager;
import app.renrevik.LyricSettings;
import dialog.TrackedDialog;
import dialog.DialogManager;
import dialog.NotificationHelper;
import app.util.ConfigFactory;
import permission.OverlayPermissionUtil;
import skin.SkinConfig;
import skin.SkinManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * Settings screen for the status-bar lyric. Every change is written through RenreVikManager, and
 * the screen reads state back from the shared LyricSettings object.
 */
public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    // 歌词字体色
    public static final int[] COLORS = {0xff0000ff, 0xff00c535, 0xff026fc4, 0xff3e6bff, 0xff9153ff, 0xffe9a900,
            0xfff33a00, 0xffff1181, 0xffe30000, 0xff000000};

    private Toolbar toolbar;
    /**
     * Handlers read values back from here right after calling a RenreVikManager setter, instead of
     * keeping their own copy of the state.
     */
    private LyricSettings settings;
    private ScrollView scrollView;

    /**
     * Three groups of controls. setLyricEnabled greys out the second and third groups whole, and
     * greys out each child of the first except enableItem.
     */
    private ViewGroup firstContainer, secondContainer, thirdContainer;
    private PreferenceItemView enableItem;
    private PreferenceItemView clickableItem;
    private PreferenceItemView gravityItem;
    private PreferenceItemView contentItem;

    private SeekBar lyricXSeekBar;
    private SeekBar lyricYSeekBar;
    private SeekBar lyricWidthSeekBar;
    private SeekBar lyricFontSizeSeekBar;
    private SeekBar lyricAlphaSeekBar;
    private RecyclerView colorRecycler;
    /**
     * Kept as a field so that refreshSeekBars can later scroll the color strip to the selected
     * swatch.
     */
    private LinearLayoutManager linearLayoutManager;
    private LyricColorAdapter colorAdapter;

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        this.toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        scrollView = findViewById(R.id.setting_scroll_view);

        settings = RenreVikManager.getInstance().getSettings();
        firstContainer = findViewById(R.id.preference_sbar_lyric_container_1);
        secondContainer = findViewById(R.id.preference_sbar_lyric_container_2);
        thirdContainer = findViewById(R.id.preference_sbar_lyric_container_3);
        enableItem = findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = findViewById(R.id.preference_sbar_lyric_content);
        // The clickable switch starts from the stored value. A click toggles it, while the
        // preference-change listener set below passes an explicit checked state straight to the
        // manager.
        clickableItem.setSelected(settings.isClickable());
        clickableItem.setOnClickListener(this::onClickableClick);
        enableItem.setOnClickListener(this::onEnableClick);
        clickableItem.setOnPreferenceChangedListener(ActivityStatusBarLyrics::setClickableChecked);
        updateGravityTips(settings.getGravity());
        gravityItem.setOnClickListener(this::onGravityClick);
        updateContentTips(settings.getContentType());
        contentItem.setOnClickListener(this::onContentClick);
        lyricXSeekBar = findViewById(R.id.sbar_lyric_x_seek);
        lyricXSeekBar.setOnSeekBarChangeListener(this);
        lyricYSeekBar = findViewById(R.id.sbar_lyric_y_seek);
        lyricYSeekBar.setOnSeekBarChangeListener(this);
        lyricWidthSeekBar = findViewById(R.id.sbar_lyric_width_seek);
        lyricWidthSeekBar.setOnSeekBarChangeListener(this);
        lyricFontSizeSeekBar = findViewById(R.id.sbar_lyric_font_size_seek);
        lyricFontSizeSeekBar.setOnSeekBarChangeListener(this);
        lyricAlphaSeekBar = findViewById(R.id.sbar_lyric_alpha_seek);
        lyricAlphaSeekBar.setOnSeekBarChangeListener(this);
        colorRecycler = findViewById(R.id.sbar_lyric_color_list);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(linearLayoutManager);
        // Slot 0 of the static COLORS array is overwritten with the current skin's theme color
        // before the adapter receives the array. The first swatch therefore follows the skin.
        COLORS[0] = SkinManager.getInstance().getCurrentSkin().getThemeColor();
        colorAdapter = new LyricColorAdapter(this, COLORS);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8), 0));
        colorAdapter.setColorListener(this::onColorSelected);
        // Runs last because setLyricEnabled walks the containers and the toolbar menu, and
        // refreshSeekBars needs every seek bar and the adapter assigned.
        setLyricEnabled(settings.isEnabled());
        refreshSeekBars();
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void onClickableClick(View v) {
        // Toggles from the stored value, then reads it back so the switch shows what the manager
        // now holds.
        RenreVikManager.getInstance().setClickable(!settings.isClickable());
        clickableItem.setSelected(settings.isClickable());
    }

    private void onEnableClick(View v) {
        // Only turning the lyric on is gated. Without overlay permission it requests it with code
        // 12305 and returns without changing anything. onRestart later checks that same code, and
        // onPermissionResult finishes the enable. Turning the lyric off never asks for permission.
        boolean enable = !settings.isEnabled();
        if (enable) {
            if (!OverlayPermissionUtil.canDrawOverlays(this)) {
                OverlayPermissionUtil.requestPermission(this, getResources()
                        .getString(R.string.float_window_permission_tip), 12305);
                return;
            }
        }
        setLyricEnabled(enable);
        RenreVikManager.getInstance().setEnabled(enable);
    }

    private static void setClickableChecked(PreferenceItemView v, boolean checked) {
        RenreVikManager.getInstance().setClickable(checked);
    }

    private void onGravityClick(View v) {
        showGravityDialog();
    }

    private void onContentClick(View v) {
        showContentDialog();
    }

    /**
     * Stores the chosen color and marks that swatch as selected in the strip.
     */
    private void onColorSelected(Integer color, View v, int p) {
        RenreVikManager.getInstance().setColor(color);
        colorAdapter.setSelectedColor(color);
    }

    /**
     * Called from checkPermissionResult in onRestart. When permission is refused nothing changes,
     * so the switch stays off.
     */
    private void onPermissionResult(boolean allGranted) {
        if (allGranted) {
            setLyricEnabled(true);
            RenreVikManager.getInstance().setEnabled(true);
        }
    }

    private void onContentSelected(AdapterView<?> parent, View view, int position, long id) {
        TrackedDialog.clear();
        // The dialog lists the title row first and the lyric row second, while content type 0
        // means lyric (see updateContentTips). The index is therefore swapped: row 1 stores 0, and
        // row 0 stores 1.
        int contentType = position == 1 ? 0 : 1;
        RenreVikManager.getInstance().setContentType(contentType);
        updateContentTips(contentType);
    }

    private void onGravitySelected(AdapterView<?> parent, View view, int position, long id) {
        TrackedDialog.clear();
        // Row 0 is stored as START|CENTER_VERTICAL and any other row as CENTER. updateGravityTips
        // and showGravityDialog test only for exactly Gravity.CENTER, so every other stored value
        // shows as left.
        int gravity = position == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        RenreVikManager.getInstance().setGravity(gravity);
        updateGravityTips(gravity);
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        TrackedDialog.clear();
        // After the manager's refresh, only the seek bars and the color selection are redrawn from
        // settings.
        RenreVikManager.getInstance().refresh();
        refreshSeekBars();
    }

    /**
     * The enable switch itself is skipped so it stays tappable and can turn the lyric back on.
     * Toolbar menu items, including reset, are visible only while the lyric is enabled.
     */
    private void setLyricEnabled(boolean enabled) {
        this.enableItem.setSelected(enabled);
        for (int i = 0; i < this.firstContainer.getChildCount(); i++) {
            View view = this.firstContainer.getChildAt(i);
            if (view != this.enableItem) {
                ViewUtil.setDisabled(view, !enabled);
            }
        }
        ViewUtil.setDisabled(this.secondContainer, !enabled);
        ViewUtil.setDisabled(this.thirdContainer, !enabled);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enabled);
        }
    }

    /**
     * Launches this screen with an explicit intent and no extras.
     */
    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, ActivityStatusBarLyrics.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    /**
     * Takes a content type, not a dialog row: 0 shows the lyric label and any other value shows
     * the title label.
     */
    private void updateContentTips(int position) {
        contentItem.setTips(position == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    private void updateGravityTips(int gravity) {
        gravityItem.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check covers a configuration change arriving before initView. Only the vertical
        // bar is re-read: with positionY 0.25 and max 100, the progress becomes 25.
        if (lyricYSeekBar != null) {
            lyricYSeekBar.setProgress((int) (settings.getPositionY() * lyricYSeekBar.getMax()));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Code 12305 matches the request made in onEnableClick, so returning from the permission
        // screen can complete the enable.
        OverlayPermissionUtil.checkPermissionResult(this, 12305, this::onPermissionResult);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers overlay permission being revoked while the screen was away. A stored enabled
        // state without permission is switched off in both the UI and the manager.
        if (settings.isEnabled()) {
            if (!OverlayPermissionUtil.canDrawOverlays(this)) {
                setLyricEnabled(false);
                RenreVikManager.getInstance().setEnabled(false);
            }
        }
    }

    /**
     * Each setting is a ratio scaled by the bar's max and truncated to int. For example, a width
     * ratio of 0.755 on a bar with max 100 gives progress 75.
     */
    private void refreshSeekBars() {
        lyricXSeekBar.setProgress((int) (settings.getPositionX() * lyricXSeekBar.getMax()));
        lyricYSeekBar.setProgress((int) (settings.getPositionY() * lyricYSeekBar.getMax()));
        lyricWidthSeekBar.setProgress((int) (settings.getWidthRatio() * lyricWidthSeekBar.getMax()));
        lyricFontSizeSeekBar.setProgress((int) (settings.getTextSizeRatio() * lyricFontSizeSeekBar.getMax()));
        lyricAlphaSeekBar.setProgress((int) (settings.getAlphaRatio() * lyricAlphaSeekBar.getMax()));
        colorAdapter.setSelectedColor(settings.getColor());
        // A stored color that is not in COLORS still goes to setSelectedColor, but the strip does
        // not scroll.
        int position = ArrayHelper.indexOf(COLORS, settings.getColor());
        if (position >= 0) {
            // Posted so the scroll runs after the RecyclerView has laid out its items.
            colorRecycler.post(new Runnable() {
                @Override
                public void run() {
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            });
        }
    }

    private void showContentDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.sbar_lyric_content_title));
        list.add(getString(R.string.sbar_lyric_content_lyric));
        NotificationHelper.NotificationConfig config = ConfigFactory.createPlayerConfig(this);
        config.title = getString(R.string.sbar_lyric_content);
        config.items = list;
        // Inverse of the mapping in onContentSelected: content type 0 (lyric) highlights row 1.
        config.selectedIndex = settings.getContentType() == 0 ? 1 : 0;
        config.itemClickListener = this::onContentSelected;
        NotificationHelper.show(this, config);
    }

    private void showGravityDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.sbar_lyric_gravity_left));
        list.add(getString(R.string.sbar_lyric_gravity_center));
        NotificationHelper.NotificationConfig config = ConfigFactory.createPlayerConfig(this);
        config.title = getString(R.string.sbar_lyric_gravity);
        config.items = list;
        // Only exactly Gravity.CENTER highlights row 1; every other stored gravity highlights the
        // left row.
        config.selectedIndex = settings.getGravity() == Gravity.CENTER ? 1 : 0;
        config.itemClickListener = this::onGravitySelected;
        NotificationHelper.show(this, config);
    }

    private void showResetDialog() {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(this);
        config.title = getString(R.string.sbar_lyric_reset);
        config.message = getString(R.string.sbar_lyric_reset_msg);
        config.positiveText = getString(R.string.confirm);
        config.negativeText = getString(R.string.cancel);
        // Only the confirm button resets; cancel just closes the dialog.
        config.positiveListener = this::onResetConfirmed;
        DialogManager.show(this, config);
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_reset) {
            showResetDialog();
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
        // Only changes flagged as coming from the user are stored. Progress is turned back into a
        // ratio: 30 on a max of 120 gives 0.25. One listener serves all five bars, so each bar is
        // matched by identity.
        if (isUser) {
            float value = (float) progress / seekBar.getMax();
            if (seekBar == lyricXSeekBar) {
                RenreVikManager.getInstance().setHorizontalOffset(value);
            } else if (seekBar == lyricYSeekBar) {
                RenreVikManager.getInstance().setVerticalOffset(value);
            } else if (seekBar == lyricWidthSeekBar) {
                RenreVikManager.getInstance().setWidthRatio(value);
            } else if (seekBar == lyricFontSizeSeekBar) {
                RenreVikManager.getInstance().setTextSizeRatio(value);
            } else if (seekBar == lyricAlphaSeekBar) {
                RenreVikManager.getInstance().setAlphaRatio(value);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        // Skin hook for views tagged in the layout. Seek bars get the theme color on the thumb and
        // a progress drawable built from a theme-dependent unfilled color, the theme color and
        // 3dp. Setting content gets a background that depends on a light or dark theme. Setting
        // groups get a round drawable built from 6dp. Returns true for a handled tag; any other
        // tag goes to the base class.
        if ("seekBar".equals(tag)) {
            int width = DensityUtil.dp2px(view.getContext(), 3);
            int color = config.getThemeColor();
            int normal = config.isLightTheme() ? 0x1A000000 : 0x26FFFFFF;
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(color);
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(normal, color, width));
            return true;
        } else if ("settingContent".equals(tag)) {
            view.setBackgroundColor(config.isLightTheme() ? 0xfff5f5f5 : Color.TRANSPARENT);
            return true;
        } else if ("settingGroup".equals(tag)) {
            int width = DensityUtil.dp2px(view.getContext(), 6);
            int color = config.isLightTheme() ? 0xffffffff : 0x0fffffff;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(width, color));
            return true;
        }
        return super.apply(config, tag, view);
    }

}
