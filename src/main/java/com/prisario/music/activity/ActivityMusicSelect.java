/*
 * Lets the user pick tracks from a library listing and add them to a target music set passed in
 * the launch intent. initData reads the target set and picks the tracks set as the source, and
 * initView builds the toolbar, list, search box, source spinner and letter index, then calls
 * refresh(). refresh() goes through loadData: loadInBackground reads the source tracks and the
 * target's existing tracks, and onDataLoaded hands them to the adapter, whose filter updates the
 * title, the empty view and the index. Picks collect in selectedMusics, which CacheStore keeps
 * across recreation. Saving sends a List through the same loadData path to write to the database
 * and close the screen.
 */
package com.prisario.music.activity;

import app.popupmenu.MusicSetSortMenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.PlaylistDatabase;
import app.main.EmptyViewHelper;
import app.music.image.MusicImageLoader;
import app.theme.TagViewThemer;
import app.util.AppUtils;
import app.util.MusicSetUtil;
import app.util.ToolbarUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLetterIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import skin.SkinColorHelper;
import skin.SkinConfig;
import skin.SkinManager;

import common.LoadingDialog;

import music.controller.AudioController;
import music.controller.MusicUtils;
import music.controller.QualityLogoSetting;

import dialog.TrackedDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtils;
import util.KeyboardHelper;
import common.ListUtils;
import utils.CacheStore;
import util.StatusBarUtil;
import app.common.StringUtil;
import util.ViewUtil;

import androidx.core.graphics.ColorUtils;

public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener,
        TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Result of a MusicSet load: musics is the source listing and setMusics holds the tracks the
     * target set already contains.
     */
    private class SelectData {
        List<Music> musics;
        List<Music> setMusics;
    }

    /**
     * Keeps the full source list and a filtered view of it. filteredMusics is final and refilled
     * in place, so the outer code can read adapter.filteredMusics directly and always see the
     * current filter.
     */
    private class MusicSelectAdapter extends RecyclerView.Adapter<MusicViewHolder> {
        private List<Music> sourceMusics;
        private final List<Music> filteredMusics;
        /**
         * Starts empty, and String.contains("") is true, so before any search every track with a
         * non-null title or artist passes the filter.
         */
        private String keyword = "";
        private LayoutInflater inflater;

        public MusicSelectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.filteredMusics = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            holder.bind(filteredMusics.get(position), position);
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(
                    inflater.inflate(R.layout.activity_music_select_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(filteredMusics);
        }

        /**
         * Re-applies the current keyword, so reloading the source, for example after a spinner
         * change, keeps the active search.
         */
        public void setSource(List<Music> source) {
            this.sourceMusics = source;
            filter(this.keyword);
        }

        /**
         * Expects the keyword already lowercased, as afterTextChanged supplies it, and matches it
         * as a substring of the lowercased title or artist; for example, "lo" matches the title
         * "Hello". A track whose title and artist are both null never passes.
         */
        public void filter(String keyword) {
            this.keyword = keyword;
            filteredMusics.clear();
            if (sourceMusics != null) {
                for (Music music : sourceMusics) {
                    if ((music.getTitle() != null && music.getTitle().toLowerCase().contains(keyword))
                            || (music.getArtist() != null
                                    && music.getArtist().toLowerCase().contains(keyword))) {
                        filteredMusics.add(music);
                    }
                }
            }
            // The title is updated after filtering because the select-all state depends on the
            // filtered list. emptyHelper and indexHelper must already exist, and initView creates
            // both before its final refresh().
            this.notifyDataSetChanged();
            updateTitle();
            if (this.getItemCount() == 0) {
                emptyHelper.showEmptyView();
            } else {
                emptyHelper.showRecyclerView();
            }
            // The letter index is rebuilt from the current source set and only the tracks still
            // shown.
            indexHelper.setMusicListIndex(sortedMusicSet, filteredMusics);
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image, menuView, qualityFlag;
        TextView titleView, artistView;
        Music music;

        /**
         * menuView is made non-clickable so a tap on the checkbox reaches the row's listener and
         * toggles the selection there.
         */
        MusicViewHolder(final View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.music_item_image);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            qualityFlag = itemView.findViewById(R.id.music_item_quality_flag);
            itemView.setOnClickListener(this);
            menuView.setClickable(false);
        }

        public void bind(Music item, int position) {
            SkinConfig skinConfig = SkinManager.getInstance().getCurrentSkin();
            // The quality badge shows only when the setting is on and MusicUtils returns a
            // non-zero icon resource.
            MusicImageLoader.loadCoverFallback(image,item,1);
            titleView.setText(AppUtils.highlightMatch(item.getTitle(), adapter.keyword, skinConfig.getThemeColor()));
            artistView.setText(AppUtils.highlightMatch(item.getArtist(), adapter.keyword, skinConfig.getThemeColor()));
            int cover = MusicUtils.getQualityIcon(item);
            boolean visible = QualityLogoSetting.isEnabled() && cover != 0;
            ViewUtil.setGone(qualityFlag, !visible);
            if (visible) {
                qualityFlag.setImageResource(cover);
            }
            // Holds the bound track so onClick knows which item to add to or remove from
            // selectedMusics.
            music = item;
            // A track already in the target set gets a disabled row and a selected checkbox dimmed
            // to 0.2 alpha. Other rows reflect selectedMusics, so recycled views don't carry over
            // stale checkbox states.
            if (setMusics.contains(item)) {
                itemView.setEnabled(false);
                menuView.setSelected(true);
                menuView.setAlpha(0.2f);
            } else {
                itemView.setEnabled(true);
                menuView.setSelected(selectedMusics.contains(item));
                menuView.setAlpha(1.0f);
            }
            SkinManager.getInstance().applySkin(itemView, skinConfig, ActivityMusicSelect.this);
        }

        @Override
        public void onClick(View v) {
            if (!menuView.isEnabled()) {
                return;
            }
            // Flips the checkbox and mirrors the new state into selectedMusics, then refreshes the
            // title so the count and the select-all icon follow.
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selectedMusics.add(music);
            } else {
                selectedMusics.remove(music);
            }
            updateTitle();
        }
    }

    private Toolbar toolbar;
    private MusicSet musicSet, sortedMusicSet;
    private MusicSelectAdapter adapter;
    /**
     * A LinkedHashSet keeps tracks in the order they were picked and ignores duplicates, so
     * pressing select-all again adds nothing twice and save writes tracks in the order chosen.
     */
    private final LinkedHashSet<Music> selectedMusics = new LinkedHashSet<>();
    // Musics that are already part of the target set and cannot be selected again
    private final ArrayList<Music> setMusics = new ArrayList<>();
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyHelper;
    private RecyclerLetterIndexController indexHelper;
    private ImageView selectAllView;
    private EditText searchEdit;
    private ImageView searchClearView;
    private CustomSpinner sortSpinner;

    /**
     * True only when every filtered track is either selected or already in the target. For
     * example, with filtered [A,B,C], B already in the set and {A,C} selected, it returns true. It
     * returns false whenever the selection is empty, even if every filtered track is already in
     * the set.
     */
    private boolean isAllSelected() {
        List<Music> musics = adapter.filteredMusics;
        if (selectedMusics.isEmpty() || musics.isEmpty()) {
            return false;
        }
        for (Music music : musics) {
            if (!selectedMusics.contains(music) && !setMusics.contains(music)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The select-all icon and the count are derived again each time. A count of exactly 1 uses the
     * singular string; any other count, including 0, uses the plural.
     */
    private void updateTitle() {
        selectAllView.setSelected(isAllSelected());
        int count = selectedMusics.size();
        toolbar.setTitle((count == 1
                ? getString(R.string.select_music, Integer.valueOf(count))
                : getString(R.string.select_musics, Integer.valueOf(count))));
        ToolbarUtils.autoSizeTitle(toolbar);
    }

    /**
     * The set travels as a parcelable under KEY_MUSIC_SET, the key initData reads back.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Null or empty text becomes "", which shows every track. The clear button is hidden while
        // the box is empty.
        String keyword = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        adapter.filter(keyword);
        ViewUtil.setGone(searchClearView, TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.menu_save:
                    // Save shows a waiting dialog and passes the selection as a List, so
                    // loadInBackground takes its List branch instead of the MusicSet branch.
                    LoadingDialog.show(ActivityMusicSelect.this,
                            getString(R.string.common_waiting));
                    loadData(new ArrayList<>(selectedMusics));
                    break;
                case R.id.menu_sort:
                    // The sort menu is anchored to the toolbar view of the tapped item and is
                    // skipped when that view can't be found.
                    final View anchor = toolbar.findViewById(item.getItemId());
                    if (anchor != null) {
                        MusicSetSortMenu sortMenu = new MusicSetSortMenu(
                                ActivityMusicSelect.this,
                                MusicSetUtil.createTracksSet(ActivityMusicSelect.this), false, true);
                        sortMenu.show2(anchor);
                    }
                    break;
                }
                return true;
            }
        });
        recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MusicSelectAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        emptyHelper = new EmptyViewHelper(recyclerView,
                (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        selectAllView = rootView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        // On recreation the selection is restored from CacheStore under the key
        // onSaveInstanceState used.
        if (savedInstanceState != null) {
            selectedMusics.clear();
            selectedMusics.addAll((Collection) CacheStore.get("KEY_SELECT_MUSIC", true));
        }
        searchClearView = findViewById(R.id.search_edit_clear);
        searchClearView.setOnClickListener(this);
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // Caps the search input length at 0x78 characters.
        EditTextUtils.setMaxLength(searchEdit, 0x78);
        searchEdit.addTextChangedListener(this);

        sortSpinner = rootView.findViewById(R.id.main_info_spinner);
        sortSpinner.setEntriesResourceId(R.array.search_set_array);
        sortSpinner.setOnItemClickListener(this);

        RecyclerIndexBar recyclerIndexBar = (RecyclerIndexBar) rootView.findViewById(
                R.id.recyclerview_index);
        indexHelper = new RecyclerLetterIndexController(recyclerView, recyclerIndexBar);
        // The first load is started only after every view that filter() and updateTitle() touch
        // has been assigned.
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The tracks set is the default source, matching spinner position 0 in onItemClick.
        sortedMusicSet = MusicSetUtil.createTracksSet(this);
        if (getIntent() != null) {
            musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // Without a target set this returns before the base initData runs.
        if (musicSet == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_edit_clear) {
            searchEdit.setText("");
        } else if (id == R.id.main_info_selectall) {
            // Selecting all adds the filtered tracks and then removes those already in the target,
            // so those never enter the selection. Deselecting removes only the filtered tracks, so
            // picks hidden by the current search stay selected.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                selectedMusics.addAll(adapter.filteredMusics);
                selectedMusics.removeAll(setMusics);
            } else {
                selectedMusics.removeAll(adapter.filteredMusics);
            }
            // Every row is rebound so the checkboxes match the changed selection.
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Override
    protected void onDestroy() {
        TrackedDialog.clear();
        if (indexHelper != null) {
            // Hides the letter overlay if the index controller was created, so it doesn't outlive
            // the screen.
            indexHelper.hideLetterOverlay();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Spinner position 1 maps to recently played, 2 to recently added and 3 to most played,
        // and any other position to all tracks. The sort menu item is visible only at position 0,
        // the tracks listing.
        sortedMusicSet = position == 1 ? MusicSetUtil.createRecentPlaySet(this)
                : position == 2 ? MusicSetUtil.createRecentAddSet(this)
                        : position == 3 ? MusicSetUtil.createMostPlaySet(this)
                                : MusicSetUtil.createTracksSet(this);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_sort);
        if (item != null) {
            item.setVisible(position == 0);
        }
        loadData(sortedMusicSet);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection goes to CacheStore under KEY_SELECT_MUSIC and not into the Bundle;
        // initView reads it back with the same key.
        CacheStore.put("KEY_SELECT_MUSIC", selectedMusics);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the soft keyboard when the window loses focus.
        if (!hasFocus) {
            KeyboardHelper.hideSoftInput(searchEdit, this);
        }
    }

    @Override
    public void onSkinChanged(SkinConfig skinConfig) {
        super.onSkinChanged(skinConfig);
        // Re-themes the empty view, rebinds rows so their colours follow the new skin, and applies
        // the skin to the recycler divider.
        emptyHelper.setTheme(skinConfig);
        adapter.notifyDataSetChanged();
        SkinManager.getInstance().applySkin(recyclerView, TagViewThemer.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected Object loadInBackground(Object param) {
        // Loads the source set's tracks by id and the target set's current tracks, so the two can
        // be compared in bind and isAllSelected.
        if (param instanceof MusicSet) {
            final MusicSet set = (MusicSet) param;
            SelectData data = new SelectData();
            data.musics = PlaylistDatabase.getInstance().getMusicsInSet(set.getId());
            data.setMusics = PlaylistDatabase.getInstance().getMusics(musicSet);
            return data;
        } else if (param instanceof List) {
            List<Music> musics = (List<Music>) param;
            if (!musics.isEmpty()) {
                PlaylistDatabase.getInstance().addMusicsToSet(musics, musicSet);
                // For the target set with id 1, the tracks are also flagged as favourite in memory
                // and pushed to AudioController so that copy matches the database.
                if (musicSet.getId() == 1) {
                    // Update the in-memory music objects for this set as well
                    for (Music music : musics) {
                        music.setFavorite(true);
                    }
                    AudioController.getInstance().updateMusicList(musics);
                }
                return true;
            } else {
                return false;
            }
        }
        return super.loadInBackground(param);
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // Resolves custom skin tags. When the background equals the theme colour, the select-all
        // tint falls back to the text colours so the icon stays visible.
        if ("selectAll".equals(tag)) {
            int bgColor, selectedColor;
            if (skinConfig.getBackgroundColor() == skinConfig.getThemeColor()) {
                bgColor = skinConfig.getSecondaryTextColor();
                selectedColor = skinConfig.getTextColor();
            } else {
                bgColor = SkinColorHelper.getUnselectedColor(skinConfig.isLightTheme());
                selectedColor = skinConfig.getThemeColor();
            }
            ColorStateList colorStateList = ColorFilterUtil.createSelectedColorList(bgColor,
                    selectedColor);
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        } else if ("editTextBackground".equals(tag)) {
            float radius = DensityUtil.dp2px(view.getContext(), 8.0F);
            // An 8dp rounded background for the search box, a faint black overlay on light themes
            // and a faint white one on dark themes.
            int bgColor = skinConfig.isLightTheme() ? 0x14000000 : 0x14ffffff;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(radius, bgColor));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(skinConfig.getTextColor());
                // The hint colour is the text colour at alpha 128 out of 255, about half opacity.
                int color = ColorUtils.setAlphaComponent(skinConfig.getTextColor(), 128);
                textView.setHintTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(skinConfig.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        SkinColorHelper.getSelectBoxStateList(skinConfig));
            }
            return true;
        }
        // Any tag not handled here goes to the base implementation.
        return super.apply(skinConfig, tag, view);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (param instanceof MusicSet) {
            SelectData data = (SelectData) result;
            // setMusics is replaced before setSource because setSource filters and rebinds, and
            // binding and isAllSelected read setMusics.
            setMusics.clear();
            setMusics.addAll(data.setMusics);
            adapter.setSource(data.musics);
        } else if (param instanceof List) {
            // After a save the screen closes, and listeners hear of a playlist change only when
            // the background step reported that tracks were added.
            onBackPressed();
            if (result instanceof Boolean && ((Boolean) result).booleanValue()) {
                AudioController.getInstance().notifyPlaylistChanged();
            }
        } else {
            super.onDataLoaded(param, result);
        }
    }

    @Override
    public void refresh() {
        // Reloads the source chosen in the spinner, but not after the activity has been destroyed.
        if (!isDestroyed()) {
            loadData(sortedMusicSet);
        }
    }
}
