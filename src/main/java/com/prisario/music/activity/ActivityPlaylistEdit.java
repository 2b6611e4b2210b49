/*
 * Shows a list of playlists for bulk editing, where the user picks sets and then plays, enqueues,
 * adds to another playlist, shares or deletes them. The set list arrives through CacheStore from
 * start, is read back in initView, and is saved again in onSaveInstanceState. allMusicSets and
 * selectedMusicSets are passed to PlaylistEditAdapter, so each change to them is followed by
 * notifyDataSetChanged and usually by updateSelectionTitle. Play, enqueue and add gather songs on
 * an executor through MusicLoadTask, which calls back into handleMenuAction on the UI thread.
 * loadInBackground and onDataLoaded refresh song counts, and an OK result from the select screen
 * resets the selection and calls loadData.
 */
package com.prisario.music.activity;

import app.ui.adapter.PlaylistEditAdapter;

import app.popupmenu.MusicSetSharePopup;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import app.datamodel.ClassHolder;
import app.datamodel.MusicSetPair;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.main.EmptyViewHelper;

import app.util.ConfigFactory;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.plus.music.musicplayer.R;

import common.MainThreadExecutor;
import util.ToastUtil;
import util.ColorUtil;
import util.StatusBarUtil;
import util.ColorFilterUtil;
import util.ViewUtil;
import utils.CacheStore;

import dialog.TrackedDialog;
import dialog.DialogManager;

import app.util.AppUtils;

import app.drag.DragCallback;

import common.LoadingDialog;

import theme.ImageBlurUtils;

import skin.SkinConfig;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {
    /**
     * Every set shown, in display order. It is filled in initView, shrunk by deletes, and its song
     * counts are updated in onDataLoaded.
     */
    private final ArrayList<MusicSet> allMusicSets = new ArrayList<>();
    /**
     * Sets the user has ticked. Delete, share and song loading each work on a copy of this list
     * rather than on the list itself.
     */
    private final ArrayList<MusicSet> selectedMusicSets = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    private PlaylistEditAdapter adapter;
    private EmptyViewHelper emptyStateHelper;

    /**
     * Dismisses every dialog through TrackedDialog, not only the LoadingDialog that showLoading
     * opened.
     */
    private void hideLoading() {
        TrackedDialog.clear();
    }

    /**
     * Refuses with a toast when nothing is selected, then asks for confirmation and deletes on a
     * background thread. The message names the set when exactly one is picked; for example, one
     * set named Rock gives the single-name string, while three sets give the count string with 3.
     */
    private void showDeleteDialog() {
        if (selectedMusicSets.isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(this);
        config.title = getString(R.string.delete_playlist);
        config.message = selectedMusicSets.size() == 1
                ? getString(R.string.delete_playlist_x, selectedMusicSets.get(0).getName())
                : getString(R.string.delete_x_playlists, selectedMusicSets.size());
        config.positiveText = getString(R.string.ok);
        config.negativeText = getString(R.string.cancel);
        config.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            showLoading();
            // The selection is copied before leaving the UI thread, so the background delete and
            // the later removeAll work on the same sets even if the user changes the selection
            // meanwhile.
            final List<MusicSet> selected = new ArrayList<>(selectedMusicSets);
            BackgroundTasks.execute(() -> {
                PlaylistDatabase.getInstance().deleteMusicSets(selected);
                // All list and view changes happen back on the main thread, and only after
                // deleteMusicSets has returned.
                MainThreadExecutor.getInstance().post(() -> {
                    hideLoading();
                    selectedMusicSets.clear();
                    // The selection is cleared first, then the deleted sets leave the shown list,
                    // and only then is the adapter redrawn and the empty view rechecked.
                    allMusicSets.removeAll(selected);
                    adapter.notifyDataSetChanged();
                    updateSelectionTitle();
                    updateEmptyState();
                    AudioController.getInstance().dispatchEvent(new ClassHolder());
                });
            });
        };
        DialogManager.show(this, config);
    }

    /**
     * Called on the UI thread by LoadedMusicsRunnable with the id of the pressed button and the
     * gathered songs. Enqueue and play act at once, show the song count in a toast and clear the
     * selection. Any other id does nothing.
     */
    final void handleMenuAction(int id, List<Music> musics) {
        switch (id) {
            case R.id.main_info_add:
                // Opens the select screen with request code 1. Its OK result is picked up in
                // onActivityResult, which resets the selection there instead of here.
                ActivityPlaylistSelect.start(this, musics, 1);
                break;
            case R.id.main_info_enqueue:
                ToastUtil.show(this, getString(R.string.enqueue_msg_count, musics.size()));
                AudioController.getInstance().appendMusics(musics);
                resetSelection();
                break;
            case R.id.main_info_play:
                ToastUtil.show(this, getString(R.string.edit_play_tips, musics.size()));
                AudioController.getInstance().playListWithFlags(musics, 0, 5);
                resetSelection();
                break;
        }
    }

    /**
     * The selection is copied and handed to MusicLoadTask on the app executor, so gathering songs
     * stays off the UI thread. onClick passes true only for the add button.
     */
    private void loadSelectedMusics(View v, boolean removeDuplicate) {
        ArrayList<MusicSet> selected = new ArrayList<>(selectedMusicSets);
        AppUtils.getExecutor().execute(new ActivityPlaylistEdit$MusicLoadTask(this, selected, removeDuplicate, v));
    }

    /**
     * Keeps only sets whose id is greater than 1; for example, ids 1, 2 and 5 leave 2 and 5. If
     * none remain, it shows a toast and does not open the screen.
     */
    public static void start(Context context, List<MusicSet> musicSetList) {
        List<MusicSet> sets = new ArrayList<>();
        for (MusicSet musicSet : musicSetList) {
            if (musicSet.getId() > 1) {
                sets.add(musicSet);
            }
        }
        if (sets.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_is_empty);
        } else {
            CacheStore.get("ActivityPlaylistEdit_SetList_Selected", true);
            // The list goes to the new screen through CacheStore, not through the Intent, and
            // initView reads it back.
            CacheStore.put("ActivityPlaylistEdit_SetList", sets);
            context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
        }
    }

    private void showLoading() {
        LoadingDialog.show(this, getString(R.string.common_loading));
    }

    /**
     * Reads the adapter's item count, so it must run only after the adapter exists and again after
     * any change to allMusicSets.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyStateHelper.showEmptyView();
        } else {
            emptyStateHelper.showRecyclerView();
        }
    }

    @Override
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return ImageBlurUtils.resolveThemeStyle(this, skinConfig);
    }

    /**
     * For a MusicSetPair event, copies the new name of its second set onto the shown set with the
     * same id and redraws. It stops at the first match, and other events only reach super.
     */
    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetPair) {
            MusicSet musicSet = ((MusicSetPair) event).getSecond();
            for (MusicSet set : allMusicSets) {
                if (set.getId() == musicSet.getId()) {
                    set.setName(musicSet.getName());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Select-all shows as selected only when at least one set is picked and every item is picked.
     * For example, 3 of 3 selects it, but 0 of 0 does not. The singular title is used only for a
     * count of exactly 1, so 0 gets the plural.
     */
    public void updateSelectionTitle() {
        int selectedCount = selectedMusicSets.size();
        selectAllView.setSelected(selectedCount != 0 && selectedCount == adapter.getItemCount());
        toolbar.setTitle(selectedCount == 1
                ? getString(R.string.playlist_selected, selectedCount)
                : getString(R.string.playlists_selected, selectedCount));
    }

    /**
     * Clears the selection and the select-all state together, so the title, the icon and the
     * adapter all agree again.
     */
    public void resetSelection() {
        selectAllView.setSelected(false);
        selectedMusicSets.clear();
        updateSelectionTitle();
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Both lists are cleared before refilling, so a second initView does not duplicate
        // entries. A null under either key leaves that list empty.
        allMusicSets.clear();
        selectedMusicSets.clear();
        // start and onSaveInstanceState both fill these keys, so the same reads serve a fresh
        // launch and a recreation.
        List<MusicSet> musicSets = (List<MusicSet>) CacheStore.get("ActivityPlaylistEdit_SetList", true);
        if (musicSets != null) {
            allMusicSets.addAll(musicSets);
        }
        List<MusicSet> selectedSets = (List<MusicSet>) CacheStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (selectedSets != null) {
            selectedMusicSets.addAll(selectedSets);
        }
        StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The view is inflated without a parent, so its layout comes from the Toolbar.LayoutParams
        // given to addView, which pin it to the end and centre it vertically.
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAll, params);

        selectAllView = selectAll.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Dragging is switched off, but the ItemTouchHelper is still attached and handed to the
        // adapter.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter receives both lists; later changes to them are followed by
        // notifyDataSetChanged.
        adapter = new PlaylistEditAdapter(this, recyclerView, itemTouchHelper, allMusicSets, selectedMusicSets);
        recyclerView.setAdapter(adapter);
        emptyStateHelper = new EmptyViewHelper(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyStateHelper.setEmptyText(getString(R.string.playlist_is_empty));
        // This runs only after setAdapter, because updateEmptyState needs the adapter's count.
        updateEmptyState();

        // The five bottom buttons and select-all share this activity as listener and are told
        // apart by id in onClick.
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Sets the title and the select-all state to match any selection restored from CacheStore.
        updateSelectionTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes only from the add action in handleMenuAction. Cancelled or failed
        // results leave the selection as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            resetSelection();
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_add:
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                // Add passes true, while enqueue and play pass false. The view goes along so
                // handleMenuAction can choose the action by its id.
                loadSelectedMusics(v, v.getId() == R.id.main_info_add);
                break;
            case R.id.main_info_delete:
                showDeleteDialog();
                break;
            case R.id.main_info_more:
                if (selectedMusicSets.isEmpty()) {
                    ToastUtil.show(this, R.string.playlist_is_empty);
                } else {
                    // The popup gets a copy of the selection, not the live list.
                    new MusicSetSharePopup(this, new ArrayList<>(selectedMusicSets)).show2(v);
                }
                break;
            case R.id.main_info_selectall:
                // The view's own selected state is toggled first, and the selection is then
                // rebuilt from it: selected means every shown set, otherwise none.
                v.setSelected(!v.isSelected());
                selectedMusicSets.clear();
                if (v.isSelected()) {
                    selectedMusicSets.addAll(allMusicSets);
                }
                adapter.notifyDataSetChanged();
                updateSelectionTitle();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are stored under the same keys initView reads, so a recreated activity gets
        // back its sets and its selection.
        CacheStore.put("ActivityPlaylistEdit_SetList", allMusicSets);
        CacheStore.put("ActivityPlaylistEdit_SetList_Selected", selectedMusicSets);
    }

    @Override
    protected Object loadInBackground(Object param) {
        // The playlists are indexed by id for lookup in onDataLoaded. If two share an id, the
        // later one wins in the map.
        List<MusicSet> musicSets = PlaylistDatabase.getInstance().getPlaylists(false);
        Map<Integer, MusicSet> musicSetMap = new HashMap<>();
        for (MusicSet musicSet : musicSets) {
            musicSetMap.put(musicSet.getId(), musicSet);
        }
        return musicSetMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object response, Object result) {
        // Only the song count is copied from the fresh playlists, onto shown sets matched by id.
        // Sets with no match keep their old count, and playlists missing from allMusicSets are not
        // added.
        Map<Integer, MusicSet> musicSetMap = (Map<Integer, MusicSet>) result;
        for (MusicSet musicSet : allMusicSets) {
            MusicSet realMusicSet = musicSetMap.get(musicSet.getId());
            if (realMusicSet != null) {
                musicSet.setMusicCount(realMusicSet.getMusicCount());
            }
        }
        // The null check skips the redraw while no adapter exists yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // Each tag handled here returns true; any other tag falls through to super.
        if ("selectAll".equals(tag)) {
            int normalColor;
            int pressedColor;
            // When the background color equals the theme color, uses the text color so the icon
            // still stands out.
            if (skinConfig.getBackgroundColor() == skinConfig.getThemeColor()) {
                normalColor = skinConfig.getTextColor();
                pressedColor = skinConfig.getTextColor();
            } else {
                normalColor = skinConfig.getTextColor();
                pressedColor = skinConfig.getThemeColor();
            }
            ColorStateList colorStateList = ColorFilterUtil.createSelectedColorList(normalColor, pressedColor);
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // The divider gets a fixed background color on light themes only; other themes keep
            // the existing one.
            if (skinConfig.isLightTheme()) {
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            // The bottom menu items get a selector built from 0 and the skin's background color.
            ViewUtil.setBackground(view, ColorUtil.createSelector(0, skinConfig.getBackgroundColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            // Text views get a color list and image views a tint list, built from the same three
            // colors. Other view types are left untouched but still return true.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorFilterUtil.createColorStateList(skinConfig.getTextColor(), skinConfig.getTextColor(), skinConfig.getThemeColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createColorStateList(skinConfig.getTextColor(), skinConfig.getTextColor(), skinConfig.getThemeColor()));
            }
            return true;
        }
        return super.apply(skinConfig, tag, view);
    }
}
