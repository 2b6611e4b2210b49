/*
 * Shows the audio effect groups in a vertical list whose toolbar background fades in as the list
 * scrolls. initView builds the list through EffectRecyclerHelper and EffectAdapter, feeds the
 * current audio effect through onEvent so the controls start in sync, and registers with
 * EffectManager, which onDestroy undoes. Later EffectGroupChangeEvents and refreshEffects calls
 * update the helper and adapter. apply colors tagged views with fixed colors plus the skin's theme
 * color.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.EffectRecyclerHelper;

import app.ui.adapter.EffectAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import app.audio.util.AudioEffectManager;

import skin.SkinConfig;

import equalizer.EffectGroupChangeEvent;

import music.controller.EffectManager;

import media.plus.music.musicplayer.R;

import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityEffectGroup extends BaseActivity implements EffectManager.EffectListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Read by updateToolbarAlpha for the scroll offset and replaced by resetLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private EffectRecyclerHelper effectHelper;
    private EffectAdapter effectAdapter;
    private View toolbarParent;

    private void updateToolbarAlpha() {
        // The toolbar becomes fully opaque after scrolling a third of the toolbar parent's height.
        // Example: height 300 gives threshold 100; an offset of 40 gives alpha 0.4 and an alpha
        // byte of 102, and any offset over 100 gives 255.
        final int threshold = toolbarParent.getHeight() / 3;
        float alpha;
        // A zero height, as before layout, keeps the toolbar transparent and avoids dividing by
        // zero.
        if (threshold <= 0) {
            alpha = 0f;
        } else {
            final int scrollOffset = layoutManager.computeVerticalScrollOffset(null);
            if (scrollOffset <= 0) {
                alpha = 0f;
            } else if (scrollOffset > threshold) {
                alpha = 1f;
            } else {
                alpha = 1f * scrollOffset / threshold;
            }
        }
        // Only the alpha channel of the fixed dark color changes with scrolling.
        toolbarParent.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(0xff1f1f1f, (int) (alpha * 255)));
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    // EffectListener
    @Override
    public void refreshEffects() {
        effectHelper.refresh();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // The adapter null check skips events that arrive before initView builds it; the helper is
        // updated before the adapter refreshes its states.
        if (event instanceof EffectGroupChangeEvent && effectAdapter != null) {
            effectHelper.onEffectChanged((EffectGroupChangeEvent) event);
            effectAdapter.refreshEffectStates();
        }
    }

    /**
     * Removes any current item decoration and installs a new vertical OffsetLinearLayoutManager,
     * also kept in the field for updateToolbarAlpha.
     */
    public void resetLayoutManager() {
        if (recyclerView != null) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            layoutManager = new OffsetLinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(root.findViewById(R.id.status_bar_space));
        toolbarParent = root.findViewById(R.id.toolbar_parent);

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = (RecyclerView) root.findViewById(R.id.effect_group_recycle_view);
        // Sets layoutManager before the scroll listener is added, since that listener reads it on
        // every scroll.
        resetLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        effectHelper = new EffectRecyclerHelper(this, recyclerView);
        effectAdapter = new EffectAdapter(getLayoutInflater(), effectHelper.getEffects());
        recyclerView.setAdapter(effectAdapter);
        // Pushes the current audio effect through the same path as later change events, so the
        // list starts matching the active effect.
        onEvent(new EffectGroupChangeEvent(AudioEffectManager.getInstance().getAudioEffect()));
        // Registered only after the helper exists, because refreshEffects uses it; removed again
        // in onDestroy.
        EffectManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a GridLayoutManager is adjusted: 5 columns when orientation is 2 (landscape),
        // otherwise 3. The decoration is removed and added back so it is applied again to the new
        // column count.
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                if (this.itemDecoration != null) {
                    this.recyclerView.removeItemDecoration(this.itemDecoration);
                    this.recyclerView.addItemDecoration(this.itemDecoration);
                }
                ((GridLayoutManager) layoutManager).setSpanCount(newConfig.orientation == 2 ? 5 : 3);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EffectManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSkinChanged(SkinConfig skinConfig) {
        // Keeps the status bar out of light mode whatever the skin is.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // Pill background with a 50dp radius and 1.5dp stroke; the stroke and text switch from a
        // fixed light color to the theme color when selected.
        if ("groupBoost".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 50);
            int strokePxValue = DensityUtil.dp2px(this, 1.5f);
            int normalStrokeColor = 0xb3ffffff;
            ViewUtil.setBackground(view,
                    ColorFilterUtil.createSelector(
                            ColorUtil.createRoundRect(radius, strokePxValue, normalStrokeColor, 0x1affffff),
                            ColorUtil.createRoundRect(radius, strokePxValue, skinConfig.getThemeColor(), 0x1affffff),
                            null));
            ((TextView) view).setTextColor(
                    ColorFilterUtil.createSelectedColorList(normalStrokeColor, skinConfig.getThemeColor()));
        } else if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(
                    ColorFilterUtil.createSelectedColorList(0xb3ffffff, skinConfig.getThemeColor()));
        } else if ("groupSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(skinConfig.getThemeColor());
            // The progress drawable uses a fixed track color and the theme color, so only the
            // progress and thumb follow the skin.
            seekBar.setProgressDrawable(
                    ColorUtil.createProgressDrawable(
                            0x80ffffff,
                            skinConfig.getThemeColor(),
                            10));
        } else if ("groupSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList(
                    ((SelectBox) view),
                    ColorFilterUtil.createSelectedColorList(0xb3ffffff, skinConfig.getThemeColor()));
        } else if ("effectStroke".equals(tag)) {
            // A stroke-only outline in the theme color with 10dp corners, built as a new
            // GradientDrawable on every call.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtil.dp2px(this, 1.5f), skinConfig.getThemeColor());
            gradientDrawable.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtil.setBackground(view, gradientDrawable);
        } else {
            // Unknown tags go to the base class, whose result is returned as is; every branch
            // above returns true.
            return super.apply(skinConfig, tag, view);
        }
        return true;
    }
}
