/*
 * Multi-select editing screen for a list of music sets. start() puts a copy of the sets into
 * CacheStore and passes the set id and the tapped set in the Intent. initView reads them back,
 * preselects the tapped set and scrolls to it. setList and selectedList are the same objects the
 * adapter holds, so every selection change is followed by notifyDataSetChanged and updateTitle.
 * Bottom-bar clicks hand a copy of the selection to a ResolveMusicsTask on a background executor,
 * which returns the resolved songs to handleMenuAction on the UI thread. onSaveInstanceState
 * writes both lists back to the cache so that a recreated screen can restore them.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MusicSetEditAdapter;

import app.util.AppUtils;
import app.util.MusicPreferences;

import app.dialog.CommonDialog;

import app.playlistdialog.FavouriteBuilder;

import app.main.EmptyViewHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLetterIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import skin.SkinConfig;

import theme.ImageBlurUtils;

import decoration.SpaceItemDecoration;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import utils.AvailabilityChecker;
import util.ColorFilterUtil;
import util.ColorUtil;
import utils.CacheStore;
import util.DensityUtil;
import common.ListUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * -5 is the default, and it is also the fallback used when the Intent has no id. -6 gets
     * special handling: it forces the list layout, and start() drops sets -14 and -16 for it.
     */
    private int setId = -5;
    /**
     * Shared by reference with the adapter and with the letter index, so the adapter sees changes
     * at once, but they only show after a notify call.
     */
    private final ArrayList<MusicSet> setList = new ArrayList<>();
    private final ArrayList<MusicSet> selectedList = new ArrayList<>();
    private MusicSetEditAdapter adapter;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private ImageView selectAllView;
    private EmptyViewHelper emptyHelper;
    private RecyclerLetterIndexController indexBarHelper;

    /**
     * Adds a new decoration without removing the old one, so every caller must remove the previous
     * one first or the spacing stacks up. In landscape it uses 16dp padding and 8dp spacing; in
     * portrait both are 2dp.
     */
    private void updateItemDecoration() {
        int padding;
        int space;
        if (isLandscape) {
            padding = DensityUtil.dp2px(this, 16F);
            space = DensityUtil.dp2px(this, 8F);
        } else {
            padding = DensityUtil.dp2px(this, 2F);
            space = DensityUtil.dp2px(this, 2F);
        }
        itemDecoration = new SpaceItemDecoration(padding, space);
        recyclerView.setPadding(padding, space, padding, space);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return ImageBlurUtils.resolveThemeStyle(this, skinConfig);
    }

    /**
     * Sets are removed by equals(). The selection is then cleared and redrawn, and the empty view
     * and letter index are refreshed for the shorter list.
     */
    public void removeSelectedSets() {
        setList.removeAll(selectedList);
        resetSelection();
        updateEmptyState();
    }

    public void updateTitle() {
        int size = selectedList.size();
        // Select-all shows as checked only for a full, non-empty selection. For example, 3 of 3
        // checks it, while 0 items leaves it unchecked even though 0 equals the item count of 0.
        selectAllView.setSelected(!selectedList.isEmpty() && size == adapter.getItemCount());
        // Only a count of exactly 1 uses the singular string. A count of 0 or 2 or more uses the
        // plural one.
        toolbar.setTitle(size == 1 ? getString(R.string.item_selected, size) : getString(R.string.items_selected, size));
    }

    public void resetSelection() {
        selectAllView.setSelected(false);
        selectedList.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    public void updateLayoutManager() {
        if (recyclerView != null) {
            // Set -6 is always shown as a list. Any other set uses its saved view mode, and mode 1
            // means grid.
            int mode = setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(setId);
            // The old decoration is dropped first, so switching modes or calling this again never
            // leaves two spacing decorations on the list.
            RecyclerView.ItemDecoration decoration = itemDecoration;
            if (decoration != null) {
                recyclerView.removeItemDecoration(decoration);
                itemDecoration = null;
            }
            if (mode == 1) {
                updateItemDecoration();
                // Grid with 3 columns in landscape and 2 in portrait. The padding and spacing come
                // from updateItemDecoration above.
                layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
                adapter.setGridMode(true);
            } else {
                // Clears the padding that grid mode may have set.
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        setList.clear();
        selectedList.clear();
        // The true flag is the same one start() uses to discard a cached selection. A null result
        // means nothing was cached, and the list stays empty.
        List<MusicSet> clear = (List<MusicSet>) CacheStore.get("ActivityMusicSetEdit_SetList", true);
        if (clear != null) {
            setList.addAll(clear);
        }

        List<MusicSet> clear1 = (List<MusicSet>) CacheStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (clear1 != null) {
            selectedList.addAll(clear1);
        }

        // 数据初始化
        int pos = -1;
        Intent intent = getIntent();
        if (intent != null) {
            // The tapped set is preselected. The contains check stops a restored selection from
            // holding it twice. Its index gives the scroll position, which stays -1 (no scroll)
            // when the set is not in the list.
            MusicSet set = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (set != null) {
                if (!selectedList.contains(set)) {
                    selectedList.add(set);
                }
                pos = setList.indexOf(set);
                // The extra is removed once it is consumed, so the preselect and scroll happen
                // only once for this Intent object.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }


        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Select-all control is inflated into the toolbar, aligned to the end and centred
        // vertically.
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAll, params);

        selectAllView = selectAll.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        // The adapter must exist before updateLayoutManager, which calls setGridMode on it.
        // layoutManager is only assigned there, which is why the scroll comes after it.
        adapter = new MusicSetEditAdapter(this, setList, selectedList);
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        if (pos != -1) {
            layoutManager.scrollToPosition(pos);
        }

        // Both helpers must be built before updateEmptyState, which uses each of them.
        indexBarHelper = new RecyclerLetterIndexController(recyclerView, view.findViewById(R.id.recyclerview_index));

        emptyHelper = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyHelper.setEmptyText(getString(R.string.music_empty));

        updateEmptyState();

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);

        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches ActivityPlaylistSelect.start(this, list, 1) in handleMenuAction.
        // The selection is kept until adding to a playlist succeeds.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            resetSelection();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Play and enqueue pass false as onlyLocalSet; add, delete and share pass true. The
            // flag reaches MusicUtils.collectMusics as its expand argument.
            case R.id.main_info_play:
            case R.id.main_info_enqueue:
                runMusicTask(v, false);
                break;
            case R.id.main_info_add:
            case R.id.main_info_delete:
            case R.id.main_info_share:
                runMusicTask(v, true);
                break;
            case R.id.main_info_selectall:
                // Toggles the control, then either fills the selection with every set or leaves it
                // empty.
                v.setSelected(!v.isSelected());
                selectedList.clear();
                if (v.isSelected()) {
                    selectedList.addAll(setList);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The letter overlay is hidden before the activity is torn down.
        if (indexBarHelper != null) {
            indexBarHelper.hideLetterOverlay();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 存入内存的数据，作为恢复字段
        CacheStore.put("ActivityMusicSetEdit_SetList", setList);
        CacheStore.put("ActivityMusicSetEdit_SetList_Selected", selectedList);
    }

    private void runMusicTask(View v, boolean onlyLocalSet) {
        // Does nothing when the availability check fails.
        if (!AvailabilityChecker.isAvailable()) {
            return;
        }
        // A copy is handed to the background task, so later selection changes on the UI thread do
        // not touch the list it reads.
        ArrayList<MusicSet> sets = new ArrayList<>(selectedList);
        AppUtils.getExecutor().execute(new ResolveMusicsTask(this, sets, onlyLocalSet, v));
    }

    /**
     * Runs on the UI thread via DispatchResultRunnable, with a list that is never empty. Only play
     * and enqueue reach resetSelection. Add, share and delete return early and keep the selection;
     * for add, onActivityResult clears it after success.
     */
    final void handleMenuAction(int id, List<Music> list) {
        if (id == R.id.main_info_play) {
            ToastUtil.show(this, getString(R.string.edit_play_tips, list.size()));
            AudioController.getInstance().playListWithFlags(list, 0, 5);
        } else if (id == R.id.main_info_enqueue) {
            ToastUtil
                    .show(this, getString(R.string.enqueue_msg_count, list.size()));
            AudioController.getInstance().appendMusics(list);
        } else if (id == R.id.main_info_add) {
            ActivityPlaylistSelect.start(this, list, 1);
            return;
        } else if (id == R.id.main_info_share) {
            // With a single song, the one-item share is used on element 0, which always exists
            // here because empty results are never dispatched.
            if (list.size() > 1) {
                AppUtils.shareMusicList(this, list);
            } else {
                AppUtils.shareMusic(this, list.get(0));
            }
            return;
        } else if (id == R.id.main_info_delete) {
            CommonDialog
                    .newInstance(1, new FavouriteBuilder().setMusics(list)).show(getSupportFragmentManager(), null);
            return;
        } else {
            return;
        }
        resetSelection();
    }


    /**
     * Refuses to open with a toast when there are no sets. The list is copied so later changes by
     * the caller do not reach this screen.
     */
    public static void start(Context context, int setId, List<MusicSet> sets, MusicSet current) {
        if (ListUtils.size(sets) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        List<MusicSet> setList = new ArrayList<>(sets);
        if (setId == -6) {
            // For set -6, entries equal to MusicSet(-14) and MusicSet(-16) are dropped. If nothing
            // remains, the screen is not opened.
            setList.remove(new MusicSet(-14));
            setList.remove(new MusicSet(-16));
            if (ListUtils.size(setList) == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // Discard any selection left over in the cache
        CacheStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        CacheStore.put("ActivityMusicSetEdit_SetList", setList);

        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", current);
        context.startActivity(intent);
    }

    private void updateEmptyState() {
        // Emptiness is judged by the adapter's item count, not by setList directly.
        if (adapter.getItemCount() == 0) {
            emptyHelper.showEmptyView();
        } else {
            emptyHelper.showRecyclerView();
        }
        // The letter index is rebuilt from the current setList on every update.
        indexBarHelper.setMusicSetIndex(setId, setList);
    }

    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int pCor, nCor;
            // When the background equals the theme colour, both states use the text colour.
            // Otherwise the theme-tinted state would match the background.
            if (config.getBackgroundColor() == config.getThemeColor()) {
                pCor = config.getTextColor();
                nCor = config.getTextColor();
            } else {
                pCor = config.getTextColor();
                nCor = config.getThemeColor();
            }
            ColorStateList list = ColorFilterUtil.createSelectedColorList(pCor, nCor);
            ImageViewCompat.setImageTintList((ImageView) view, list);
        } else if ("bottomDivider".equals(tag)) {
            // The divider only gets its colour in the light theme. Otherwise it is
            // left alone.
            if (config.isLightTheme()) {
                // Translucent black is used only in the light theme.
                view.setBackgroundColor(0x1a000000);
            }
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createSelector(Color.TRANSPARENT, config.getBackgroundColor()));
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorFilterUtil.createColorStateList(config.getThemeColor(), config.getThemeColor(), config.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createColorStateList(config.getThemeColor(), config.getThemeColor(), config.getSecondaryTextColor()));
            }
        } else {
            // Tags not handled here go to the base class. Handled tags return true.
            return super.apply(config, tag, view);
        }
        return true;
    }

    /**
     * Only grid mode needs changes: the decoration is rebuilt for the new orientation's spacing,
     * and the column count is set to 3 or 2. The super call runs before isLandscape is read.
     */
    @Override
    protected void onScreenModeChanged(boolean isLand) {
        super.onScreenModeChanged(isLand);
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 3 : 2);
            }
        }
    }
}
