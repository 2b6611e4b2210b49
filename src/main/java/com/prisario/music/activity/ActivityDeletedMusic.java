/*
 * Shows a selectable list of the songs that PlaylistDatabase returns for MusicSet(-15), and acts
 * on the selected songs. Loading goes through loadData, with loadInBackground querying the
 * database and onDataLoaded filling the adapter or showing the empty view. The toolbar tracks the
 * selection count and a select-all toggle, while two buttons act on a copy of the current
 * selection. Restore sets each song's status to 1 and saves the batch in the background. Delete
 * asks for confirmation and then removes the source files through MusicFileOperator, marking each
 * removed song with status 2 and a delete time.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapter.ItemSelectListener;
import app.ui.adapter.MusicEditAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import common.LoadingDialog;

import music.controller.AudioController;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import dialog.TrackedDialog;
import dialog.DialogManager;

import files.MusicFileItem;
import files.MusicFileOperator;

import java.util.ArrayList;
import java.util.List;

import appwall.listener.TrackEventHandler;

import app.main.EmptyViewHelper;

import media.plus.music.musicplayer.R;

import app.operation.OperationItemHolder;
import app.operation.OperationRunner;

import app.dialog2.UriProvider;

import skin.SkinConfig;
import skin.SkinManager;

import app.theme.TagViewThemer;

import common.AppLog;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.util.ConfigFactory;

public class ActivityDeletedMusic extends BaseActivity implements ItemSelectListener, View.OnClickListener {
    private MusicSet musicSet;
    private MusicEditAdapter musicAdapter;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private ImageView selectAllView;
    private EmptyViewHelper emptyView;

    private void showWaiting() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    /**
     * Clears both the select-all toggle and the adapter's selection; it runs after a restore
     * finishes.
     */
    public void resetSelection() {
        this.selectAllView.setSelected(false);
        this.musicAdapter.clearSelected();
    }

    /**
     * Dismisses dialogs through TrackedDialog.clear(). It is used to close both the waiting dialog
     * and the delete confirmation.
     */
    private void dismissDialog() {
        TrackedDialog.clear();
    }

    private void restoreMusics(final List<Music> musics) {
        showWaiting();
        // Each song is set to status 1 before the whole list is written in one updateMusics call.
        for (Music music : musics) {
            music.setStatus(1);
        }
        // The database write runs on a background task. The dialog, toast, playlist notification
        // and selection reset are posted back to the UI thread because they touch views.
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                PlaylistDatabase.getInstance().updateMusics(musics);
                ActivityDeletedMusic.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityDeletedMusic.this.dismissDialog();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        AudioController.getInstance().notifyPlaylistChanged();
                        ActivityDeletedMusic.this.resetSelection();
                    }
                });
            }
        });
    }

    /**
     * This dialog only confirms. File deletion starts from its positive button, after
     * dismissDialog closes it.
     */
    private void showDeleteConfirm(final ArrayList<Music> musics) {
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(this);
        config.title = getString(R.string.delete);
        config.message = getString(R.string.delete_musics);
        config.positiveText = getString(R.string.delete);
        config.negativeText = getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                deleteSourceFiles(musics);
            }
        };
        DialogManager.show(this, config);
    }

    /**
     * Shows the waiting dialog and deletes the songs' files. The handler below is given each
     * item's result, and the callback runs when the operation finishes.
     */
    private void deleteSourceFiles(List<Music> musics) {
        showWaiting();
        MusicFileOperator.delete(musics, new TrackEventHandler() {
            @Override
            public void onResult(Context displayer, OperationItemHolder<? extends UriProvider> item, boolean x) {
                super.onResult(displayer, item, x);
                // Only successful deletions touch the database, and only songs still at status 0
                // move to status 2 with the current time. Songs already at another status keep it.
                if (x) {
                    Music music = ((MusicFileItem) item.getItem()).getMusic();
                    if (AppLog.DEBUG) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
                    }
                    if (music.getStatus() == 0) {
                        music.setStatus(2);
                        music.setDeleteTime(System.currentTimeMillis());
                        // Each song is saved as its own result arrives, not in one batch at the
                        // end.
                        PlaylistDatabase.getInstance().updateMusic(music, false);
                    }
                }
            }
        }, new OperationRunner.Callback() {
            @Override
            public void onFinished(List<OperationItemHolder<? extends UriProvider>> list, int x) {
                ActivityDeletedMusic.this.dismissDialog();
                // The waiting dialog is cleared in every case, but AudioController is notified
                // only when the finished count is above zero.
                if (x > 0) {
                    if (AppLog.DEBUG) {
                        Log.e("ActivityDeletedMusic", "onResult:" + x);
                    }
                    AudioController.getInstance().notifyPlaylistChanged();
                }
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }

    @Override
    public void onItemSelected(int count) {
        // Select-all shows as checked only when the count is above zero and equals the adapter's
        // item count, so an empty list never shows it checked. The title uses the singular string
        // for exactly one song and the plural one for every other count, including zero.
        this.selectAllView.setSelected(count > 0 && count == this.musicAdapter.getItemCount());
        this.toolbar.setTitle(count == 1 ? getString(R.string.select_music, Integer.valueOf(count)) : getString(R.string.select_musics, Integer.valueOf(count)));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        this.toolbar = view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setTitle(R.string.batch_edit);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityDeletedMusic.this.onBackPressed();
            }
        });
        // The select-all control is inflated on its own and added to the toolbar, wrapping its
        // content width and matching the toolbar's height.
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-2, -1);
        layoutParams.gravity = 8388629;
        this.toolbar.addView(selectAll, layoutParams);
        this.selectAllView = selectAll.findViewById(R.id.main_info_selectall);
        this.selectAllView.setOnClickListener(this);
        this.recyclerView = findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        // musicSet must already exist here; initData creates it, so initData has to run before
        // initView.
        this.musicAdapter = new MusicEditAdapter(this.recyclerView, getLayoutInflater(), this.musicSet, false);
        this.musicAdapter.setSelectionListener(this);
        this.recyclerView.setAdapter(this.musicAdapter);
        this.emptyView = new EmptyViewHelper(this.recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        this.emptyView.setEmptyText(getString(R.string.music_empty));
        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // Starts the first load; the list stays unset until onDataLoaded runs.
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The set built here decides which songs loadInBackground requests from the database.
        this.musicSet = new MusicSet(-15);
        return super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.restore_deleted_music) {
            if (id != R.id.delete_source_file) {
                if (id == R.id.main_info_selectall) {
                    // Clicks are ignored on an empty list, so the toggle cannot become selected
                    // with nothing to select.
                    if (this.musicAdapter.getItemCount() == 0) {
                        return;
                    }
                    v.setSelected(!v.isSelected());
                    this.musicAdapter.selectAll(v.isSelected());
                    return;
                }
                return;
            }
            // Both actions work on a fresh copy of the selection, so later selection changes do
            // not alter the list being processed. An empty selection only shows a toast.
            ArrayList<Music> musics = new ArrayList<>(this.musicAdapter.getSelected());
            if (musics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            } else {
                showDeleteConfirm(musics);
                return;
            }
        }
        ArrayList<Music> musics2 = new ArrayList<>(this.musicAdapter.getSelected());
        if (musics2.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
        } else {
            restoreMusics(musics2);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears tracked dialogs so no waiting or confirmation dialog stays tied to a destroyed
        // activity.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onSkinChanged(SkinConfig config) {
        super.onSkinChanged(config);
        SkinManager.getInstance().applySkin(this.recyclerView, TagViewThemer.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected Object loadInBackground(Object object) {
        // Queries the database for the songs in musicSet; onDataLoaded casts the result to a list
        // of Music.
        return PlaylistDatabase.getInstance().getMusics(this.musicSet);
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // When the background colour equals the theme colour, the tint list uses the text colour
        // for both states, because the theme colour would not stand out. Otherwise it pairs the
        // text colour with the theme colour.
        if ("selectAll".equals(tag)) {
            int color1;
            int color2;
            if (skinConfig.getBackgroundColor() == skinConfig.getThemeColor()) {
                color1 = skinConfig.getTextColor();
                color2 = skinConfig.getTextColor();
            } else {
                color1 = skinConfig.getTextColor();
                color2 = skinConfig.getThemeColor();
            }
            ColorStateList colorStateList = ColorFilterUtil.createSelectedColorList(color1, color2);
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        }
        // Bottom buttons get a rounded rectangle built from 4dp and 1.5dp sizes and the theme and
        // background colours. A view that is not a TextView is still reported as handled.
        if ("bottomButton".equals(tag)) {
            if (view instanceof TextView) {
                ViewUtil.setBackground(view, ColorUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 4.0f), DensityUtil.dp2px(view.getContext(), 1.5f), skinConfig.getThemeColor(), skinConfig.getBackgroundColor()));
                ((TextView) view).setTextColor(skinConfig.getTextColor());
            }
            return true;
        }
        // Any other tag is left to the base skin handling.
        return super.apply(skinConfig, tag, view);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<Music> list = (List) result;
        this.musicAdapter.setMusics(list);
        // The empty view or the list is chosen from the adapter's count after setMusics, so an
        // empty result shows the music_empty text.
        if (this.musicAdapter.getItemCount() == 0) {
            this.emptyView.showEmptyView();
        } else {
            this.emptyView.showRecyclerView();
        }
    }

    @Override
    public void refresh() {
        // Reloads through the same loadData path used at startup.
        loadData();
    }
}
