/*
 * Lets the user pick one or more playlists and adds a given list of songs to them. The songs come
 * through CacheStore from start, are read back in initView, and are saved again in
 * onSaveInstanceState. Playlists come from loadInBackground and reach PlaylistAddAdapter in
 * onDataLoaded. The adapter reports selection counts back through SelectionListener, which drives
 * the add button's selected look. Adding runs on a background thread, then sets RESULT_OK and
 * finishes on the UI thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlaylistAddAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.ToastUtil;
import util.DensityUtil;
import util.ColorUtil;
import util.StatusBarUtil;
import util.ColorFilterUtil;
import util.ViewUtil;
import utils.CacheStore;

import app.theme.TagViewThemer;

import skin.SkinConfig;
import skin.SkinManager;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistAddAdapter.SelectionListener {
    private PlaylistAddAdapter musicSetAdapter;
    private View addButton;
    private List<Music> musics;
    private RecyclerView recyclerView;

    /**
     * Checks that there are songs and at least one chosen playlist, each with its own toast,
     * before writing. If the chosen sets contain one equal to new MusicSet(1), every song is also
     * marked favorite and AudioController is given the updated list.
     */
    private void addMusicsToPlaylist() {
        if (musics == null || musics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // The adapter's selection is copied, so the background task works on a fixed set of
        // playlists.
        final List<MusicSet> selected = new ArrayList<>(musicSetAdapter.getSelected());
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
            return;
        }
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // The result only picks the toast text; the screen finishes with RESULT_OK either
                // way.
                final boolean succeed = PlaylistDatabase.getInstance().addMusicsToSets(musics, selected);
                if (selected.contains(new MusicSet(1))) {
                    for (Music music : musics) {
                        music.setFavorite(true);
                    }
                    AudioController.getInstance().updateMusicList(musics);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent());
                        finish();
                        AudioController.getInstance().refreshPlaylists();
                        ToastUtil.show(ActivityPlaylistSelect.this, succeed ? R.string.succeed : R.string.list_contains_music);
                    }
                });
            }
        });
    }

    /**
     * Wraps the one song in a list and opens the screen without asking for a result.
     */
    public static void startForSingleMusic(Activity activity, Music music) {
        List<Music> list = new ArrayList<>(1);
        list.add(music);
        start(activity, list, 0);
    }

    /**
     * The songs go through CacheStore under the class name, not through the Intent. A
     * requestCode of 0 means no result is delivered.
     */
    public static void start(Activity activity, List<Music> list, int requestCode) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        CacheStore.put("ActivityPlaylistSelect", list);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * musicSetAdapter exists only after initView has found songs.
     */
    public void selectSet(MusicSet musicSet) {
        musicSetAdapter.addToSelection(musicSet);
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {
        // The add button only looks selected while a playlist is picked. It stays clickable at
        // zero, and addMusicsToPlaylist then shows a toast.
        addButton.setSelected(selectedCount > 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // A null means no song list was handed over, so the screen closes at once and none of the
        // views below are set up, which leaves musicSetAdapter and recyclerView null.
        musics = (List<Music>) CacheStore.get("ActivityPlaylistSelect", true);
        if (musics == null) {
            onBackPressed();
        } else {
            StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));

            Toolbar toolbar = contentView.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.vector_menu_back);
            toolbar.setTitle(R.string.add_to_list);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            recyclerView = contentView.findViewById(R.id.recyclerview);
            musicSetAdapter = new PlaylistAddAdapter(getLayoutInflater());
            musicSetAdapter.setListener(this);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(musicSetAdapter);
            addButton = contentView.findViewById(R.id.add_to_list);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMusicsToPlaylist();
                }
            });
            // Playlists are loaded only after the adapter exists, so onDataLoaded has something to
            // fill.
            refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_add;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The songs are put back under the key initView reads, so a recreated screen finds them
        // again.
        CacheStore.put("ActivityPlaylistSelect", musics);
    }

    @Override
    public void onSkinChanged(SkinConfig skinConfig) {
        super.onSkinChanged(skinConfig);
        // The divider theming on the list is applied again after every skin change.
        SkinManager.getInstance().applySkin(recyclerView, TagViewThemer.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected Object loadInBackground(Object param) {
        return PlaylistDatabase.getInstance().getPlaylists(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object response, Object result) {
        if (musicSetAdapter != null) {
            musicSetAdapter.setMusics((List<MusicSet>) result);
        }
    }

    /**
     * For the stroke button, the selected state is added before the default one, because a
     * StateListDrawable uses the first entry whose states match. Both shapes use 4 dp corners, and
     * the default shape adds a 1.5 dp outline in the theme color. The text color list switches
     * from the theme color to -1 when selected.
     */
    @Override
    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        if ("themeStrokeButton".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 4.0f);
            Drawable drawable3 = ColorUtil.createRoundRect(radius, DensityUtil.dp2px(view.getContext(), 1.5f), skinConfig.getThemeColor(), skinConfig.getBackgroundColor());
            Drawable drawable2 = ColorUtil.createRoundSelector(skinConfig.getThemeColor(), skinConfig.getBackgroundColor(), radius);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(ColorFilterUtil.STATE_SELECTED, drawable2);
            stateListDrawable.addState(ColorFilterUtil.STATE_DEFAULT, drawable3);
            stateListDrawable.setState(ColorFilterUtil.STATE_DEFAULT);
            ViewUtil.setBackground(view, stateListDrawable);
            ((TextView) view).setTextColor(ColorFilterUtil.createSelectedColorList(skinConfig.getThemeColor(), -1));
            return true;
        }
        return super.apply(skinConfig, tag, view);
    }
}
