/*
 * Lets the user pick folders or songs and flag them hidden in PlaylistDatabase. The adapter's mode
 * chooses what is listed. refresh turns that mode into a "LOAD_FOLDER" or "LOAD_MUSIC" key, and
 * the same key reaches loadInBackground and onDataLoaded to pick the query and the adapter setter.
 * Typing in the search box sets the adapter's lowercase keyword. Saving snapshots the selection,
 * and saveHiddenItems then runs on BackgroundTasks: it writes the hidden flags, removes the items
 * from AudioController and finishes the activity on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapter.DefaultSelectableAdapter;
import app.ui.adapter.SelectableItemAdapter;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.main.EmptyViewHelper;
import app.musiclist.MusicItem;
import app.musiclist.MusicSetItem;
import app.musiclist.SearchableItem;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import skin.SkinColorHelper;
import skin.SkinConfig;
import skin.SkinManager;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtils;
import util.KeyboardHelper;
import util.StatusBarUtil;
import app.common.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

import androidx.core.graphics.ColorUtils;

public class ActivityHiddenFoldersAdd extends BaseActivity implements TextWatcher {

    private MusicRecyclerView recyclerView;
    private SelectableItemAdapter folderSelectAdapter;
    private EmptyViewHelper emptyView;
    private MenuItem switchMenuItem;
    private EditText searchEditText;
    private ImageView clearButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHiddenFoldersAdd.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        // Kept so toggleFolderMode can swap its icon between modes.
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        folderSelectAdapter = new DefaultSelectableAdapter(this);
        recyclerView.setAdapter(folderSelectAdapter);

        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyView.setShowButton(false);
        emptyView.setEmptyImageResource(R.drawable.folder_empty_image);
        emptyView.setEmptyText(getString(R.string.no_hidden_folders));

        clearButton = findViewById(R.id.search_edit_clear);
        // Setting empty text fires afterTextChanged, which clears the keyword and hides this
        // button. searchEditText is assigned below, but it is only read at click time, after
        // initView has finished.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText = view.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters.
        EditTextUtils.setMaxLength(searchEditText, 120);
        searchEditText.addTextChangedListener(this);

        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    protected Object loadInBackground(Object input) {
        // The key passed to loadData picks the query. Any other input falls back to the base
        // class.
        if ("LOAD_FOLDER".equals(input)) {
            return PlaylistDatabase.getInstance().getSets(-6);
        } else if ("LOAD_MUSIC".equals(input)) {
            return PlaylistDatabase.getInstance().getMusicsInSet(-1);
        }
        return super.loadInBackground(input);
    }

    @Override
    protected void onDataLoaded(Object input, Object data) {
        if ("LOAD_FOLDER".equals(input)) {
            // The raw List holds sets or songs according to the query that the same key chose in
            // loadInBackground.
            folderSelectAdapter.setMusicSetList((List) data);
        } else if ("LOAD_MUSIC".equals(input)) {
            folderSelectAdapter.setMusicList((List) data);
        }
        // Rechecked after every load, because a new list or mode may have zero rows.
        updateEmptyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Null or empty text becomes "", and anything else is lowercased, so typing "Rock" sets
        // the keyword "rock".
        String keyword = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        folderSelectAdapter.setSearchKeyword(keyword);
        // The clear button stays gone while the field is empty.
        ViewUtil.setGone(clearButton, TextUtils.isEmpty(s));
        // A keyword can filter out every row, so the empty view is re-evaluated after each edit.
        updateEmptyView();
    }

    @Override
    public boolean apply(SkinConfig config, Object attrSource, View view) {
        // Each recognised skin tag returns true to mark the view as handled; unknown tags go to
        // the base class.
        if ("selectAll".equals(attrSource)) {
            int leftCheckBoxColor;
            int rightCheckBoxColor;
            // When the background color equals the theme color, the secondary text and text colors
            // are used instead of the unselected and theme pair.
            if (config.getBackgroundColor() == config.getThemeColor()) {
                leftCheckBoxColor = config.getSecondaryTextColor();
                rightCheckBoxColor = config.getTextColor();
            } else {
                leftCheckBoxColor = SkinColorHelper.getUnselectedColor(config.isLightTheme());
                rightCheckBoxColor = config.getThemeColor();
            }
            // The two colours become a state list tied to the view's selected state, then tint the
            // select-all image.
            ColorStateList stateList = ColorFilterUtil.createSelectedColorList(leftCheckBoxColor, rightCheckBoxColor);
            ImageViewCompat.setImageTintList((ImageView) view, stateList);
            return true;
        } else if ("editTextBackground".equals(attrSource)) {
            // Rounded 8dp background with alpha 0x14 (20 of 255, about 8%): black on light themes,
            // white on dark themes.
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(
                    DensityUtil.dp2px(view.getContext(), 8.0F),
                    config.isLightTheme() ? 0x14000000 : 0x14ffffff
            ));
            return true;
        } else if ("titleColor".equals(attrSource)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(config.getTextColor());
                // The hint is the text colour at alpha 128, roughly half opacity.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(config.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(config.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(attrSource)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, SkinColorHelper.getSelectBoxStateList(config));
            }
            return true;
        }
        return super.apply(config, attrSource, view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus, for example to a dialog, also closes the soft keyboard.
        if (!hasFocus) {
            KeyboardHelper.hideSoftInput(searchEditText, this);
        }
    }

    @Override
    public void refresh() {
        // mode 0 lists folders, mode 1 lists songs
        loadData(folderSelectAdapter.getMode() == 0 ? "LOAD_FOLDER" : "LOAD_MUSIC");
    }

    /**
     * The image and text follow the current mode, so an empty song search does not show the folder
     * message.
     */
    private void updateEmptyView() {
        if (folderSelectAdapter.getItemCount() == 0) {
            if (folderSelectAdapter.getMode() == 0) {
                emptyView.setEmptyImageResource(R.drawable.folder_empty_image);
                emptyView.setEmptyText(getString(R.string.folder_is_empty));
            } else {
                emptyView.setEmptyImageResource(R.drawable.music_empty_image);
                emptyView.setEmptyText(getString(R.string.music_empty));
            }
            emptyView.showEmptyView();
        } else {
            emptyView.showRecyclerView();
        }
    }

    private void saveSelected() {
        // The selection is snapshotted into a new list, so the background task does not iterate
        // the adapter's own collection.
        List<SearchableItem> selectedItems = new ArrayList<>(folderSelectAdapter.getSelectedItems());
        // With nothing selected, only a toast appears and the activity stays open.
        if (selectedItems.isEmpty()) {
            ToastUtil.show(this, R.string.nothing_selected);
        } else {
            BackgroundTasks.execute(() -> saveHiddenItems(selectedItems));
        }
    }

    private void toggleFolderMode() {
        KeyboardHelper.hideSoftInput(searchEditText, this);
        // From mode 0 the adapter resets to mode 1, keeping the typed keyword in lowercase, and
        // the search bar's container is shown. From mode 1 it resets to mode 0 with an empty
        // keyword, and the container is hidden.
        if (folderSelectAdapter.getMode() == 0) {
            String keyword = EditTextUtils.getText(searchEditText, true);
            folderSelectAdapter.reset(1, !StringUtil.isEmpty(keyword) ? keyword.toLowerCase() : "");
            ((View) searchEditText.getParent()).setVisibility(View.VISIBLE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
            emptyView.setEmptyImageResource(R.drawable.folder_empty_image);
            emptyView.setEmptyText(getString(R.string.no_hidden_folders));
        } else {
            folderSelectAdapter.reset(0, "");
            ((View) searchEditText.getParent()).setVisibility(View.GONE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
            emptyView.setEmptyImageResource(R.drawable.music_empty_image);
            emptyView.setEmptyText(getString(R.string.music_empty));
        }
        // The skin is re-applied over the whole root so the new icon and the re-shown views take
        // the theme tint before the reload.
        SkinManager.getInstance().applySkin(rootView, this);
        refresh();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Save and switch consume the click; any other item returns false.
        if (R.id.menu_save == item.getItemId()) {
            saveSelected();
            return true;
        } else if (R.id.menu_switch == item.getItemId()) {
            toggleFolderMode();
            return true;
        }
        return false;
    }

    /**
     * Runs on a BackgroundTasks thread. Every item that is not a MusicItem is cast to
     * MusicSetItem. Folders are flagged hidden, then the songs under their paths are removed from
     * AudioController. Songs are flagged hidden and removed directly.
     */
    private void saveHiddenItems(List<SearchableItem> items) {
        List<MusicSet> sets = new ArrayList<>();
        List<Music> musics = new ArrayList<>();
        for (SearchableItem item : items) {
            if (item instanceof MusicItem) {
                musics.add(((MusicItem) item).getMusic());
            } else {
                sets.add(((MusicSetItem) item).getMusicSet());
            }
        }
        if (!sets.isEmpty()) {
            PlaylistDatabase.getInstance().setFoldersHidden(sets, true);
            // The folder paths are collected so AudioController can drop the songs stored under
            // those folders.
            ArrayList<String> folderPaths = new ArrayList<>(sets.size());
            for (MusicSet set : sets) {
                folderPaths.add(set.getPath());
            }
            AudioController.getInstance().removeMusicInFolders(folderPaths);
        }
        if (!musics.isEmpty()) {
            PlaylistDatabase.getInstance().setMusicsHidden(musics, true);
            AudioController.getInstance().removeMusics(musics);
        }
        // finish is posted to the UI thread because this method runs off it; it is reached whether
        // folders, songs or both were saved.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
