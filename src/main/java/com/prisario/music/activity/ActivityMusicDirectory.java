/*
 * Lets the user browse the music library by folder and play tracks from a folder. getMusicGroups
 * builds and caches a map from each parent path to its visible tracks. Loading runs in two phases
 * through loadData, loadInBackground and onDataLoaded. A string parameter loads the selected
 * directory; when the result is still the selected one, it is swapped in and a second load with
 * the directory itself updates its children. selectedDirectory and the cache are guarded by locks
 * because both the UI thread and background loads read them. Scroll positions are stored on each
 * directory, so moving back to a parent restores where the user was.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DirectoryRestoreDialog;
import app.dialog.MusicMenuDialog2;
import app.database.PlaylistDatabase;
import app.main.EmptyViewHelper;
import app.theme.TagViewThemer;
import app.ui.adapter.MusicListAdapter;
import app.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.BannerCrossfadePanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import skin.SkinConfig;
import skin.SkinManager;

import theme.ImageBlurUtils;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import folder.DirectoryItem;
import folder.DirectoryItemClickListener;
import folder.DirectoryLoader;
import folder.MusicDirectory;
import folder.MusicItem;

import media.plus.music.musicplayer.R;

import common.FileUtil;
import common.ListUtils;
import util.StatusBarUtil;

public class ActivityMusicDirectory extends BaseActivity implements DirectoryItemClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MusicListAdapter adapter;
    private EmptyViewHelper emptyLayout;

    /**
     * Cache of tracks grouped by parent path. It is rebuilt only when getMusicGroups is called
     * with refresh true or when nothing is cached yet.
     */
    private Map<String, List<Music>> musicGroups;
    private final Object cacheLock = new Object();

    /**
     * currentDirectory is the directory on screen. selectedDirectory is the one most recently
     * asked for, which may still be loading.
     */
    private MusicDirectory currentDirectory;
    private MusicDirectory selectedDirectory;
    private final Object selectLock = new Object();

    private SlidingUpPanelLayout slidingPanel;

    /**
     * Uses a double-checked lock so concurrent background loads build the map only once. Every
     * track from set -16 has its hidden flag set from the hidden-folder list. Tracks that are
     * hidden or whose status is not 1 are left out of the map, unless FileUtil.isAlwaysShown
     * accepts their path. Tracks that share a parent path end up in the same list.
     */
    private Map<String, List<Music>> getMusicGroups(boolean refresh) {
        if (musicGroups == null || refresh) {
            synchronized (cacheLock) {
                if (musicGroups == null || refresh) {
                    List<Music> musics = PlaylistDatabase.getInstance().getMusicsInSet(-16);
                    Set<String> hiddenKeySet = new HashSet<>(PlaylistDatabase.getInstance().getHiddenFolders());
                    Map<String, List<Music>> groupMap = new HashMap<>();
                    for (Music music : musics) {
                        String key = FileUtil.getParentPath(music.getPath());
                        music.setHidden(hiddenKeySet.contains(key));
                        if ((music.isHidden() || music.getStatus() != 1) &&
                                !FileUtil.isAlwaysShown(music.getPath())) {
                            continue;
                        }
                        List<Music> list = groupMap.get(key);
                        if (list == null) {
                            list = new ArrayList<>();
                            groupMap.put(key, list);
                        }
                        list.add(music);
                    }
                    musicGroups = groupMap;
                }
            }
        }
        return musicGroups;
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityMusicDirectory.class);
        context.startActivity(intent);
    }

    private void restoreScrollPosition() {
        layoutManager.scrollToPositionWithOffset(currentDirectory.getScrollPosition(), currentDirectory.getScrollOffset());
    }

    /**
     * Records the adapter position and top offset of the first attached child, or 0 and 0 when
     * nothing is attached. restoreScrollPosition uses these values when the directory is shown
     * again.
     */
    private void saveScrollPosition() {
        int position = 0;
        int offset = 0;
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            position = layoutManager.getPosition(view);
            offset = view.getTop();
        }
        currentDirectory.setScrollPosition(position);
        currentDirectory.setScrollOffset(offset);
    }

    // 列表item的点击响应
    @Override
    public void onItemClick(DirectoryItem item, View view) {
        if (item.isDirectory()) {
            // A tap on the directory already shown, or on the one already loading, is ignored, so
            // it does not start duplicate loads.
            if (item != currentDirectory && item != getSelectedDirectory()) {
                setSelectedDirectory((MusicDirectory) item);
                loadData("PARAMS_LOCAL_MULTIPLEX");
            }
        } else {
            Music music = ((MusicItem) item).getMusic();
            // Tracks that are hidden or unavailable open a restore dialog and are not played.
            if (music.isHidden() || music.getStatus() != 1) {
                DirectoryRestoreDialog.newInstance(music).show(getSupportFragmentManager(), null);
            } else {
                // The playback list is built from the tapped track's folder, with hidden and
                // unavailable tracks removed. Only the playMusicList branch uses it.
                List<Music> musics = item.getParent().getMusicList(music);
                ListUtils.removeIf(musics, new ListUtils.Predicate<Music>() {
                    @Override
                    public boolean test(Music element) {
                        return element.isHidden() || element.getStatus() != 1;
                    }
                });
                if (view.getId() == R.id.music_item_menu) {
                    MusicMenuDialog2.newInstance(music, new MusicSet(-16)).show(getSupportFragmentManager(), null);
                } else {
                    // With click-to-queue on, only the tapped track is passed with mode 1.
                    // Otherwise the whole folder list is played, in mode 1 or 2 depending on
                    // isTrackClickOperation, which also decides whether the player screen opens.
                    if (MusicPreferences.getInstance().isClickAddQueue()) {
                        AudioController.getInstance().playMusicWithMode(music, 1);
                    } else {
                        int playMode = MusicPreferences.getInstance().isTrackClickOperation() ? 1 : 2;
                        AudioController.getInstance().playMusicList(new MusicSet(-1), musics, music, playMode);
                    }
                    if (MusicPreferences.getInstance().isTrackClickOperation()) {
                        AndroidUtil.start(this, MusicPlayActivity.class);
                    }
                }
            }
        }
    }

    @Override
    protected int getStatusBarColor(SkinConfig theme) {
        return ImageBlurUtils.resolveThemeStyle(this, theme);
    }

    public MusicDirectory getSelectedDirectory() {
        // selectedDirectory is read by loadInBackground on a background thread, so every access
        // goes through selectLock.
        synchronized (selectLock) {
            return selectedDirectory;
        }
    }

    public void setSelectedDirectory(MusicDirectory item) {
        synchronized (selectLock) {
            selectedDirectory = item;
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new BannerCrossfadePanelListener(slidingPanel));

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicListAdapter(this, getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.music_empty));

        // The root is shown with its existing children right away, and then a full reload with a
        // rebuilt cache fills it in.
        currentDirectory = DirectoryLoader.createRoot(this);
        adapter.setItems(currentDirectory.getChildren());
        setSelectedDirectory(currentDirectory);
        loadData("PARAMS_RELOAD_LOCAL");

        // The banner loads only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            ImageBlurUtils.loadBanner(this, R.id.main_fragment_banner, R.id.main_fragment_banner_2);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    public void onBackPressed() {
        // Moving to the parent skips the background load: onDataLoaded is called directly with
        // null params, so it takes the swap branch. That saves the child's scroll position,
        // restores the parent's, and then queues the children update. At the root, the sliding
        // panel handles back before the activity does.
        if (currentDirectory.getParent() != null) {
            setSelectedDirectory(currentDirectory.getParent());
            onDataLoaded(null, currentDirectory.getParent());
        } else if (!slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSkinChanged(SkinConfig theme) {
        super.onSkinChanged(theme);
        emptyLayout.setTheme(theme);
        SkinManager.getInstance().applySkin(recyclerView,
                TagViewThemer.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected void loadData(Object params) {
        // Both string requests show the list instead of the empty view before loading starts.
        if ("PARAMS_LOCAL_MULTIPLEX".equals(params)) {
            emptyLayout.showRecyclerView();
        } else if ("PARAMS_RELOAD_LOCAL".equals(params)) {
            emptyLayout.showRecyclerView();
        }
        super.loadData(params);
    }

    @Override
    protected Object loadInBackground(Object params) {
        // A directory parameter is the second phase: it only updates that directory's children
        // from the cached groups and returns null. Any other parameter loads the selected
        // directory, and the cache is rebuilt only for PARAMS_RELOAD_LOCAL.
        if (params instanceof MusicDirectory) {
            MusicDirectory directory = (MusicDirectory) params;
            Map<String, List<Music>> groups = getMusicGroups(false);
            DirectoryLoader.updateChildren(directory.getChildren(), groups);
            return null;
        } else {
            MusicDirectory directory = getSelectedDirectory();
            Map<String, List<Music>> groups = getMusicGroups("PARAMS_RELOAD_LOCAL".equals(params));
            DirectoryLoader.loadDirectory(directory, groups);
            return directory;
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (adapter != null) {
            adapter.setCurrentMusic(music);
        }
        // A track change marks it in the adapter and reloads with a rebuilt cache, so hidden and
        // status flags are read again.
        loadData("PARAMS_RELOAD_LOCAL");
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        // The second phase only needs a redraw, because updateChildren changed the items in place.
        if (params instanceof MusicDirectory) {
            adapter.notifyDataSetChanged();
        } else {
            MusicDirectory directory = (MusicDirectory) result;
            // Results for a directory that is no longer selected are dropped, so a slow load
            // cannot replace a newer navigation. The scroll position is saved before
            // currentDirectory changes, so it is stored on the directory being left.
            if (getSelectedDirectory() == directory) {
                saveScrollPosition();
                currentDirectory = directory;
                adapter.setItems(currentDirectory.getChildren());
                restoreScrollPosition();
                toolbar.setTitle(currentDirectory.getName());
                // Only non-root directories show their path as a subtitle.
                toolbar.setSubtitle(currentDirectory.getParent() != null ? currentDirectory.getPath() : null);
                if (adapter.getItemCount() > 0) {
                    emptyLayout.showRecyclerView();
                } else {
                    emptyLayout.showEmptyView();
                }
                // Starts the second phase for the directory just shown.
                loadData(directory);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        loadData("PARAMS_RELOAD_LOCAL");
    }
}
