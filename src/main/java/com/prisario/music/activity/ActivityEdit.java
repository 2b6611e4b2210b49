/*
 * Lets the user select songs from one music set and act on the selection in bulk. initView reads
 * the set and an optional target song from the launch intent, builds the selectable adapter and
 * calls refresh. loadInBackground supplies the song list and onDataLoaded puts it in the adapter.
 * That list comes from one parked in CacheStore under "EditMusicList" when present, otherwise from
 * the database for the set. Search text filters the adapter, and the bottom buttons act on a copy
 * of the current selection. When the set id is 1 the favourite and more buttons become remove and
 * share.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapter.ItemSelectListener;
import app.ui.adapter.MusicEditAdapter;

import app.util.AppUtils;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import app.dialog.CommonDialog;

import app.playlistdialog.FavouriteBuilder;

import app.popupmenu.MusicSetSelectionPopup;

import app.main.EmptyViewHelper;

import app.theme.TagViewThemer;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLetterIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import music.controller.AudioController;

import skin.SkinConfig;
import skin.SkinManager;

import common.LoadingDialog;

import theme.ImageBlurUtils;

import dialog.TrackedDialog;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import utils.CacheStore;
import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtils;
import common.ListUtils;
import util.StatusBarUtil;
import app.common.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityEdit extends BaseActivity implements View.OnClickListener, ItemSelectListener, TextWatcher {

    private MusicRecyclerView recyclerView;
    private ImageView selectAllView;
    private MusicEditAdapter adapter;
    private MusicSet musicSet;
    private Music targetMusic;
    private Toolbar toolbar;
    private List<Music> musicList;
    private RecyclerLetterIndexController indexBarHelper;
    private EmptyViewHelper emptyViewHelper;
    private EditText searchEditText;
    private ImageView searchClearButton;
    /**
     * True until the first onDataLoaded, so the scroll to the target song happens once and later
     * reloads do not scroll.
     */
    private boolean firstLoad = true;
    /**
     * Set in initView when the set id is 1, the same set id that addToFavourite writes to; it
     * switches the favourite button to removal and the more button to sharing.
     */
    private boolean favouriteMode;

    /**
     * Shows a waiting dialog, then on a BackgroundTasks thread adds the songs to set 1, marks each
     * as favourite and passes the changed songs and a playlist-changed notice to AudioController,
     * before going back to the UI thread to report and reset the selection.
     */
    private void addToFavourite(final List<Music> musics) {
        showWaitingDialog();
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // added is false when the database reports the songs were not added; the toast
                // then shows the list-contains-music message instead of success.
                final boolean added = PlaylistDatabase.getInstance().addMusicsToSet(musics, new MusicSet(1));
                for (Music music : musics) {
                    music.setFavorite(true);
                }
                AudioController.getInstance().updateMusicList(musics);
                AudioController.getInstance().notifyPlaylistChanged();
                // Toasts, dialogs and adapter changes belong on the UI thread, hence the hop back
                // from the background task.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(ActivityEdit.this,
                                added ? R.string.succeed : R.string.list_contains_music);
                        clearCache();
                        refreshSelection();
                    }
                });
            }
        });
    }

    private void clearCache() {
        TrackedDialog.clear();
    }

    /**
     * Takes a View so it can serve as the clear button's click listener by method reference;
     * setting empty text fires afterTextChanged, which passes an empty filter and hides the
     * button.
     */
    private void clearSearchText(View view) {
        this.searchEditText.setText("");
    }

    /**
     * Both extras are Parcelable and read back in initView; a null set falls back to id -1 there,
     * and a null target means nothing starts selected.
     */
    public static void launch(Context context, MusicSet musicSet, Music targetMusic) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", targetMusic);
        context.startActivity(intent);
    }

    private void showWaitingDialog() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    @Override
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return ImageBlurUtils.resolveThemeStyle(this, skinConfig);
    }

    /**
     * Unticks select-all and clears every selected row; called after bulk actions complete and
     * when the playlist picker returns success.
     */
    public void refreshSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelected();
    }

    @Override
    public void onItemSelected(int size) {
        selectAllView.setSelected(adapter.isAllSelected());
        toolbar.setTitle(size == 1
                ? getString(R.string.select_music, Integer.valueOf(size))
                : getString(R.string.select_musics, Integer.valueOf(size)));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Lowercasing here hands the adapter one case to match against; empty or null text becomes
        // "" rather than null.
        String lowerCase = StringUtil.isEmpty(editable) ? "" : editable.toString().toLowerCase();
        this.adapter.setFilterText(lowerCase);
        // The clear button is hidden whenever there is no text.
        ViewUtil.setGone(this.searchClearButton, TextUtils.isEmpty(editable));
        // The filter changes which rows are shown, so whether everything is selected is read again
        // from the adapter.
        this.selectAllView.setSelected(this.adapter.isAllSelected());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    protected void initView(View view, Bundle bundle) {
        musicSet = getIntent().getParcelableExtra("set");
        // The fallback keeps every later getId() call from failing on a missing extra.
        if (musicSet == null) musicSet = new MusicSet(-1);
        // A list parked in CacheStore by the caller takes priority over a database query in
        // loadInBackground; it is null when nothing was parked.
        musicList = (List<Music>) CacheStore.get("EditMusicList", true);
        // Set id 1 is the favourites set that addToFavourite writes to.
        favouriteMode = musicSet.getId() == 1;
        targetMusic = getIntent().getParcelableExtra("music");
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The select-all control comes from its own layout added into the toolbar; -2 and -1 are
        // WRAP_CONTENT width and MATCH_PARENT height.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(-2, -1);
        // Gravity.END | Gravity.CENTER_VERTICAL
        params.gravity = 8388629;
        this.toolbar.addView(selectAllLayout, params);
        this.selectAllView = (ImageView) selectAllLayout.findViewById(R.id.main_info_selectall);
        this.selectAllView.setOnClickListener(this);
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new MusicEditAdapter(
                this.recyclerView, getLayoutInflater(), this.musicSet, this.musicSet.getId() > 0);
        this.adapter.setSelectionListener(this);
        // The song the screen was opened for starts out selected, before the adapter is attached
        // to the list.
        if (this.targetMusic != null) {
            this.adapter.addSelected(this.targetMusic);
        }
        recyclerView.setAdapter(adapter);
        RecyclerIndexBar recyclerIndexBar = (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index);
        // Ties the letter index bar to the list; it gets its letters in onDataLoaded and its
        // overlay is hidden in onDestroy.
        indexBarHelper = new RecyclerLetterIndexController(recyclerView, recyclerIndexBar);

        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(this.getString(R.string.no_music_enqueue));

        this.searchClearButton = (ImageView) findViewById(R.id.search_edit_clear);
        this.searchClearButton.setOnClickListener(this::clearSearchText);
        this.searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters.
        EditTextUtils.setMaxLength(this.searchEditText, 120);
        this.searchEditText.addTextChangedListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_favourite).setOnClickListener(this);
        // In favourites mode the favourite button is relabelled as remove and the more button as
        // share, matching the branches in onClick.
        if (this.favouriteMode) {
            ((ImageView) findViewById(R.id.main_info_favourite_image)).setImageResource(R.drawable.vector_editor_remove);
            ((TextView) findViewById(R.id.main_info_favourite_text)).setText(R.string.remove);
            ((ImageView) findViewById(R.id.main_info_more_image)).setImageResource(R.drawable.vector_editor_share);
            ((TextView) findViewById(R.id.main_info_more_text)).setText(R.string.share);
        }
        refresh();
        // Sets the title and select-all box from whatever selection exists before any data has
        // loaded.
        onItemSelected(this.adapter.getSelected().size());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the playlist picker started by the add button, and -1 is
        // RESULT_OK, so the selection is cleared only when the picker reports success.
        if (requestCode == 1 && resultCode == -1) {
            refreshSelection();
        }
    }

    @Override
    public void onClick(View view) {
        // A copy, so clearing the adapter's selection afterwards does not change the list already
        // handed to an action.
        ArrayList<Music> selectedList = new ArrayList<>(this.adapter.getSelected());
        // Every action button first rejects an empty selection with a toast. Only enqueue and play
        // break out to refreshSelection at the end; add waits for onActivityResult, favourite-add
        // resets inside addToFavourite, and the dialog, share and popup paths return leaving the
        // selection as it is.
        switch (view.getId()) {
            case R.id.main_info_add:
                if (selectedList.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                } else {
                    ActivityPlaylistSelect.start(this, selectedList, 1);
                    return;
                }
            case R.id.main_info_enqueue:
                if (selectedList.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                } else {
                    ToastUtil.show(this, getString(R.string.enqueue_msg_count, selectedList.size()));
                    AudioController.getInstance().appendMusics(selectedList);
                }
                break;
            case R.id.main_info_favourite:
                if (selectedList.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                } else {
                    // In favourites mode the button removes the songs through a CommonDialog built
                    // with FavouriteBuilder instead of adding them.
                    if (this.favouriteMode) {
                        CommonDialog.newInstance(
                                        2,
                                        new FavouriteBuilder().setMusicSet(this.musicSet).setMusics(selectedList))
                                .show(getSupportFragmentManager(), null);
                        return;
                    } else {
                        addToFavourite(selectedList);
                        return;
                    }
                }
            case R.id.main_info_more:
                if (selectedList.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                } else {
                    if (this.favouriteMode) {
                        AppUtils.shareMusicList(this, selectedList);
                        return;
                    } else {
                        new MusicSetSelectionPopup(this, musicSet, selectedList).show2(view);
                        return;
                    }
                }
            case R.id.main_info_play:
                if (selectedList.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                } else {
                    ToastUtil.show(this, getString(R.string.edit_play_tips, selectedList.size()));
                    AudioController.getInstance().playListWithFlags(selectedList, 0, 5);
                }
                break;
            case R.id.main_info_selectall:
                // With no rows there is nothing to select, so the toggle is ignored and the icon
                // stays unchanged.
                if (this.adapter.getItemCount() == 0) {
                    return;
                }
                // The view is toggled first and its new state drives the adapter, so the icon and
                // the rows agree.
                view.setSelected(!view.isSelected());
                this.adapter.selectAll(view.isSelected());
                return;
            default:
                return;
        }
        refreshSelection();
    }

    @Override
    protected void onDestroy() {
        // Guarded because the helper is created only in initView.
        if (this.indexBarHelper != null) {
            this.indexBarHelper.hideLetterOverlay();
        }
        // Clears TrackedDialog on exit, the same call addToFavourite makes after it finishes.
        clearCache();
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void onSkinChanged(SkinConfig skinConfig) {
        super.onSkinChanged(skinConfig);
        // Reapplies the skin to views in the list tagged TAG_RECYCLER_DIVIDER, using
        // TagViewThemer.
        SkinManager.getInstance().applySkin(recyclerView, TagViewThemer.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected Object loadInBackground(Object param) {
        // With a parked list, a new ArrayList copy goes to attachPlaylistIds so the parked list
        // itself is not passed; otherwise the songs of the set are queried.
        if (this.musicList != null) {
            return PlaylistDatabase.getInstance()
                    .attachPlaylistIds(new ArrayList(musicList));
        }
        return PlaylistDatabase.getInstance().getMusics(musicSet);
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // Returns true for tags handled here; every other tag goes to the base class.
        if ("selectAll".equals(tag)) {
            // When the skin's background equals its theme color, both unselected and selected
            // states use the text color; otherwise unselected uses the text color and selected the
            // theme color.
            ImageViewCompat.setImageTintList(
                    (ImageView) view,
                    ColorFilterUtil.createSelectedColorList(
                            skinConfig.getBackgroundColor() == skinConfig.getThemeColor()
                                    ? skinConfig.getTextColor()
                                    : skinConfig.getTextColor(),
                            skinConfig.getBackgroundColor() == skinConfig.getThemeColor()
                                    ? skinConfig.getTextColor()
                                    : skinConfig.getThemeColor()));
            return true;
        }
        if ("bottomDivider".equals(tag)) {
            // Only light themes get the divider color set here; other themes keep the view's
            // existing background, and the tag still counts as handled.
            if (skinConfig.isLightTheme()) {
                view.setBackgroundColor(436207616);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(
                    view,
                    ColorUtil.createSelector(
                            0, skinConfig.getBackgroundColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            // Text views and image tints both get the text color for all three states, so these
            // items look the same in every state.
            if (view instanceof TextView) {
                ((TextView) view)
                        .setTextColor(
                                ColorFilterUtil.createColorStateList(
                                        skinConfig.getTextColor(),
                                        skinConfig.getTextColor(),
                                        skinConfig.getTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(
                        (ImageView) view,
                        ColorFilterUtil.createColorStateList(
                                skinConfig.getTextColor(),
                                skinConfig.getTextColor(),
                                skinConfig.getTextColor()));
            }
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // Rounded background with an 8dp radius, using one fixed color for light themes and
            // another for dark ones.
            ViewUtil.setBackground(
                    view,
                    ColorUtil.createRoundDrawable(
                            DensityUtil.dp2px(view.getContext(), 8.0f),
                            skinConfig.isLightTheme() ? 335544320 : 352321535));
            return true;
        } else if (!"titleColor".equals(tag)) {
            return super.apply(skinConfig, tag, view);
        } else {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(skinConfig.getTextColor());
                // The hint uses the text color at alpha 128 of 255, about half opacity.
                textView.setHintTextColor(
                        androidx.core.graphics.ColorUtils.setAlphaComponent(skinConfig.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(
                        (ImageView) view,
                        ColorStateList.valueOf(skinConfig.getTextColor()));
            }
            return true;
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        List<Music> musics = (List<Music>) data;
        // An empty or null result, from the set or from the parked list, ends the screen instead
        // of showing an empty editor.
        if (ListUtils.isEmpty(musics)) {
            finish();
            return;
        }
        this.adapter.setMusics(musics);
        if (this.firstLoad) {
            this.firstLoad = false;
            if (this.targetMusic != null) {
                // indexOf > 0 skips both a song not found (-1) and the first row, which needs no
                // scroll.
                int indexOf = musics.indexOf(this.targetMusic);
                if (indexOf > 0) {
                    this.recyclerView.scrollToPosition(indexOf);
                }
            }
        }
        // Switches between the empty placeholder and the list according to the adapter's item
        // count.
        if (this.adapter.getItemCount() == 0) {
            emptyViewHelper.showEmptyView();
        } else {
            emptyViewHelper.showRecyclerView();
        }
        // Rebuilds the index letters from the full loaded list on every load, not only the first.
        indexBarHelper.setMusicListIndex(this.musicSet, musics);
    }

    @Override
    public void refresh() {
        loadData();
    }
}
