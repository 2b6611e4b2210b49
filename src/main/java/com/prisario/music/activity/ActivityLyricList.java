/*
 * Lists lyric files for one track, taken either from the track's own matches or from a general
 * query, depending on the source spinner. refresh reads the spinner on the UI thread, loads the
 * list on a background task under a waiting dialog, and hands the result to LyricAdapter. The
 * adapter keeps the full list and a filtered copy. Each change to the search box refilters the
 * list by lowercase substring match on file names, then updates the empty view and the letter
 * index bar. Tapping a row assigns that file's path to the track, a long press opens the lyric
 * operation dialog, and the toolbar menu opens ActivityLrcBrowser.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.BackgroundTasks;
import app.dialog.LyricOperationDialog;
import app.lyric.LyricHelper;
import app.lyric.LyricWriter;
import app.main.EmptyViewHelper;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import app.theme.TagViewThemer;
import app.util.AppUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLetterIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import skin.SkinConfig;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import common.LoadingDialog;

import media.plus.music.musicplayer.R;

import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtils;
import util.KeyboardHelper;
import util.LayoutDirectionUtil;
import util.StatusBarUtil;
import app.common.StringUtil;
import util.ViewUtil;

import dialog.TrackedDialog;

public class ActivityLyricList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

    private Music music;
    private MusicRecyclerView recyclerView;
    private LyricAdapter adapter;
    private EmptyViewHelper emptyLayout;
    private EditText searchEdit;
    private ImageView clearButton;
    private CustomSpinner sourceSpinner;
    private RecyclerLetterIndexController indexHelper;

    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", music);
        LayoutDirectionUtil.startActivity(context, intent);
    }

    /**
     * hideWaiting closes the dialog shown by showWaiting. It is called when results arrive and
     * again in onDestroy.
     */
    private void hideWaiting() {
        TrackedDialog.clear();
    }

    private void showWaiting() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    /**
     * If the track's current lyric path is oldPath, it follows the file to newPath. Example: the
     * path is "/a/x.lrc" and oldPath is "/a/x.lrc", so the path becomes newPath. Any other oldPath
     * leaves the track unchanged. The list is reloaded in either case.
     */
    public void refreshLyric(String oldPath, String newPath) {
        if (music.getLyricPath() != null && music.getLyricPath().equals(oldPath)) {
            music.setLyricPath(newPath);
        }
        refresh();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The keyword is lowercased here because filter compares it against lowercased names. An
        // empty box gives "", which every name contains, so the full list is shown.
        String word = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        clearButton.setVisibility(TextUtils.isEmpty(word) ? View.GONE : View.VISIBLE);
        adapter.filter(word);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lyrics_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityLrcBrowser.start(ActivityLyricList.this, music);
                return true;
            }
        });
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.no_lrc_1));
        searchEdit = view.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        // The clear button uses the Material search-close id, and onClick checks for that same id.
        clearButton = view.findViewById(com.google.android.material.R.id.search_close_btn);
        clearButton.setOnClickListener(this);
        // Choosing a spinner entry calls onItemClick, which reloads the list from the newly
        // selected source.
        sourceSpinner = (CustomSpinner) view.findViewById(R.id.main_info_spinner);
        sourceSpinner.setEntriesResourceId(R.array.search_lyric_array);
        sourceSpinner.setOnItemClickListener(this);

        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerLetterIndexController(recyclerView, indexBar);

        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            music = (Music) getIntent().getParcelableExtra("KEY_MUSIC");
        }

        // With no Music in the intent, this returns true without running the base initData.
        if (music == null) {
            return true;
        }

        return super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.google.android.material.R.id.search_close_btn) {
            // Emptying the text triggers afterTextChanged, which hides this button and shows the
            // unfiltered list.
            searchEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // The index overlay is hidden and the waiting dialog closed before the base teardown, so
        // neither is left showing after the activity ends.
        indexHelper.hideLetterOverlay();
        hideWaiting();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        refresh();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // The soft keyboard is hidden whenever the window loses focus, for example when a
            // dialog or another screen opens.
            KeyboardHelper.hideSoftInput(searchEdit, this);
        }
    }

    @Override
    public void onSkinChanged(SkinConfig theme) {
        super.onSkinChanged(theme);
        SkinManager.getInstance().applySkin(recyclerView, TagViewThemer.INSTANCE,
                "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void refresh() {
        // The selection is read on the UI thread before the background task starts. Index 0
        // searches for lyrics matching this track; any other index runs the general query with the
        // application context.
        int index = sourceSpinner.getSelection();
        showWaiting();
        Context context = getApplicationContext();
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                List<LyricFile> lyrics;
                if (index == 0) {
                    lyrics = LyricWriter.findLyrics(music);
                } else {
                    lyrics = LyricWriter.queryLyrics(context);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after the activity is destroyed are dropped, so the
                        // adapter and dialogs are not touched. setLyrics reapplies the current
                        // keyword, so a typed filter survives a reload.
                        if (!isDestroyed()) {
                            hideWaiting();
                            adapter.setLyrics(lyrics);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean apply(SkinConfig theme, Object tag, View view) {
        // Themes views by tag: the search box gets an 8dp rounded background whose color depends
        // on a light or dark theme, and the text field gets the theme's text and accent colors.
        // Other tags go to the base class.
        if ("editTextBackground".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 8.0F),
                    theme.isLightTheme() ? 335544320 : 352321535));
            return true;
        }
        if ("editText".equals(tag)) {
            EditTextUtils.setColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.apply(theme, tag, view);
    }

    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView albumView;
        TextView titleView;
        TextView artistView;
        /**
         * lyricFile is set in onBindViewHolder and read by the click handlers, so each handler
         * acts on the row currently bound to the holder.
         */
        LyricFile lyricFile;

        public LyricViewHolder(View itemView) {
            super(itemView);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AndroidUtil.end(ActivityLyricList.this);
            LyricHelper.updateLyricPath(music, lyricFile.getPath());
        }

        @Override
        public boolean onLongClick(View v) {
            LyricOperationDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }

    private class LyricAdapter extends RecyclerView.Adapter<LyricViewHolder> {

        private LayoutInflater inflater;
        /**
         * The theme is read once, when the adapter is created, and its color is used to highlight
         * keyword matches in titles.
         */
        private SkinConfig theme;
        private String keyword = "";
        /**
         * lyricFiles holds the full list from the last load and stays null until the first load.
         * filteredLyrics is what the list actually shows.
         */
        private List<LyricFile> lyricFiles;
        private final List<LyricFile> filteredLyrics;

        public LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredLyrics = new ArrayList<>();
            theme = SkinManager.getInstance().getCurrentSkin();
        }

        @Override
        public void onBindViewHolder(LyricViewHolder holder, int position) {
            SkinManager.getInstance().applySkin(holder.itemView);
            // Positions index filteredLyrics, never the full list, so they match getItemCount.
            LyricFile item = filteredLyrics.get(position);
            MusicImageLoader.loadEmptyCover(holder.albumView, IconResources.folderOrLrcIcon(false));
            holder.titleView.setText(AppUtils.highlightMatch(item.getName(), keyword, theme.getThemeColor()));
            holder.artistView.setText(item.getSubtitle());
            holder.lyricFile = item;
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LyricViewHolder(inflater.inflate(R.layout.activity_lyric_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return filteredLyrics != null ? filteredLyrics.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setLyrics(List<LyricFile> lyrics) {
            lyricFiles = lyrics;
            filter(keyword);
        }

        /**
         * Rebuilds filteredLyrics in the original order, skipping entries with a null name.
         * Example: with names "Song A.lrc" and "other.lrc" and the word "song", only "Song A.lrc"
         * stays. The empty view and the index bar are updated from the same filtered list.
         */
        public void filter(String word) {
            keyword = word;
            filteredLyrics.clear();
            if (lyricFiles != null) {
                for (LyricFile lrcFile : lyricFiles) {
                    if (lrcFile.getName() != null && lrcFile.getName().toLowerCase().contains(word)) {
                        filteredLyrics.add(lrcFile);
                    }
                }
            }
            notifyDataSetChanged();
            if (getItemCount() == 0) {
                emptyLayout.showEmptyView();
            } else {
                emptyLayout.showRecyclerView();
            }

            indexHelper.setLyricIndex(filteredLyrics);
        }
    }

}
