/*
 * Search screen that loads all tracks, albums, artists and folders into four result groups and
 * then filters them in memory as the query changes. loadInBackground builds the groups and keeps
 * each group's expanded state from the previous load; onDataLoaded hands them to
 * SearchResultAdapter and switches between the list and the empty view. Clicking an item plays
 * tracks, opens a set, or shows a menu dialog, and the soft keyboard is hidden first.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.dialog.MusicMenuDialog2;
import app.dialog.MusicSetMenuDialog;
import app.database.PlaylistDatabase;
import app.main.EmptyViewHelper;
import app.musiclist.ResultGroup;
import app.musiclist.MusicItem;
import app.musiclist.MusicSetItem;
import app.musiclist.SearchResultAdapter;
import app.musiclist.SearchableItem;
import app.util.MusicPreferences;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import skin.SkinConfig;
import skin.SkinManager;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

import util.KeyboardHelper;
import common.ListUtils;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, SearchResultAdapter.ItemClickListener {

    private final MusicSet allSongs = MusicSet.createDefault();
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyView;
    private SearchResultAdapter adapter;
    private SearchView searchView;

    /**
     * Shows the empty view whenever the adapter has no rows. It runs after each load and each
     * filter change, and does nothing before the adapter exists.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                emptyView.showRecyclerView();
            } else {
                emptyView.showEmptyView();
            }
        }
    }

    private void scheduleScrollReset() {
        // Clears focus from the activity's content 50 ms later, posted so it runs after the rebind
        // in onMusicChanged.
        final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView.postDelayed(() -> clearGroupFocus(contentView), 50L);
    }

    private static void clearGroupFocus(ViewGroup viewGroup) {
        viewGroup.clearFocus();
    }

    /**
     * Returns the track list from the first group: the filtered rows when filtered is true,
     * otherwise all rows. It returns null when there are no groups, the group is empty, or its
     * first item is not a MusicItem. The cast in toMusic assumes the rest of the list matches the
     * first item.
     */
    private List<Music> collectMusic(SearchResultAdapter adapter, boolean filtered) {
        final List<ResultGroup> groups = adapter.getSections();
        if (ListUtils.size(groups) == 0) {
            return null;
        }
        final ResultGroup musics = groups.get(0);
        final List<SearchableItem> items = filtered ? musics.getFilteredItems() : musics.getItems();
        if (ListUtils.size(items) == 0) {
            return null;
        }
        SearchableItem item = items.get(0);
        if (!(item instanceof MusicItem)) {
            return null;
        }
        return ListUtils.map(items, SearchFragment::toMusic);
    }

    private static Music toMusic(SearchableItem searchItem) {
        return ((MusicItem) searchItem).getMusic();
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void navigateBack() {
        // Hides the soft keyboard before leaving, because the search field may still have focus.
        KeyboardHelper.hideSoftInput(searchView.getEditText(), activity);
        super.navigateBack();
    }

    private void openDrawer(View v) {
        // The toolbar's navigation button leads back out of search.
        navigateBack();
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::openDrawer);
        searchView = new SearchView(activity);
        // Focus and the keyboard are requested 100 ms later, after the search view has been added
        // to the toolbar.
        searchView.postDelayed(this::focusSearch, 100);
        searchView.setOnQueryTextListener(this);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, params);

        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(activity);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // Loads once on creation; filtering later works on these groups in memory.
        refresh();

        // Must come after the adapter is created, because onSkinChanged calls notifyDataSetChanged
        // on it.
        onSkinChanged(SkinManager.getInstance().getCurrentSkin());
    }

    private void focusSearch() {
        EditText editText = searchView.getEditText();
        editText.requestFocus();
        KeyboardHelper.showSoftInput(editText, activity);
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        List<ResultGroup> groups = (List<ResultGroup>) data;
        this.adapter.setSections(groups);
        updateEmptyState();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is trimmed and lowercased before filtering, so "  Rock " and "rock" give the
        // same rows.
        adapter.filter(newText.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardHelper.hideSoftInput(searchView.getEditText(), activity);
        return false;
    }

    @Override
    protected List<ResultGroup> loadInBackground(Object param) {
        final List<ResultGroup> oldGroups = new ArrayList<>();
        // Expanded states carry over by position. Any group with no counterpart in the previous
        // load defaults to expanded, so on the first load all four groups start expanded.
        if (adapter.getSectionCount() > 0) {
            oldGroups.addAll(adapter.getSections());
        }
        // The order of tracks, albums, artists, folders is relied on by collectMusic, which reads
        // index 0, and by the carry-over of expanded states.
        final List<ResultGroup> groups = new ArrayList<>(3);
        ResultGroup musics = new ResultGroup(R.string.tracks);
        musics.setMusics(PlaylistDatabase.getInstance().getMusics(allSongs));
        musics.setExpanded(oldGroups.size() <= 0 || oldGroups.get(0).isExpanded());
        groups.add(musics);

        ResultGroup albums = new ResultGroup(R.string.albums);
        albums.setMusicSets(PlaylistDatabase.getInstance().getSets(-5));
        albums.setExpanded(oldGroups.size() <= 1 || oldGroups.get(1).isExpanded());
        groups.add(albums);

        ResultGroup artists = new ResultGroup(R.string.artists);
        artists.setMusicSets(PlaylistDatabase.getInstance().getSets(-4));
        artists.setExpanded(oldGroups.size() <= 2 || oldGroups.get(2).isExpanded());
        groups.add(artists);

        ResultGroup folders = new ResultGroup(R.string.folders);
        folders.setMusicSets(PlaylistDatabase.getInstance().getSets(-6));
        folders.setExpanded(oldGroups.size() <= 3 || oldGroups.get(3).isExpanded());
        groups.add(folders);
        return groups;
    }

    @Override
    public void onItemClick(View view, SearchableItem item) {
        KeyboardHelper.hideSoftInput(searchView.getEditText(), activity);
        com.prisario.base.activity.BaseDialog dialog;
        if (item.isPlayable()) {
            MusicItem musicItem = (MusicItem) item;
            Music music = musicItem.getMusic();
            if (view.getId() == R.id.music_item_menu) {
                dialog = MusicMenuDialog2.newInstance(music, allSongs);
            } else {
                // With click-add-queue on, a tap calls playMusicWithMode with mode 1 and returns.
                // Otherwise, queue search mode 1 plays the filtered track rows and any other mode
                // plays the whole track group, starting at the tapped track.
                if (MusicPreferences.getInstance().isClickAddQueue()) {
                    AudioController.getInstance().playMusicWithMode(music, 1);
                    return;
                }
                int mode = MusicPreferences.getInstance().getQueueSearchMode();
                AudioController.getInstance().playMusic(collectMusic(adapter, mode == 1), music, 2);
                return;
            }
        } else {
            MusicSetItem musicSetItem = (MusicSetItem) item;
            final MusicSet musicSet = musicSetItem.getMusicSet();
            // Tapping a set row opens it; only its menu button shows the set menu dialog.
            if (view.getId() != R.id.music_item_menu) {
                ActivityAlbumMusic.start(activity, musicSet);
                return;
            } else {
                dialog = MusicSetMenuDialog.newInstance(musicSet);
            }
        }
        // Reached only from the two menu-button branches, which are the only ones that assign
        // dialog.
        dialog.show(getHostFragmentManager(), null);
    }

    @Override
    public void onSkinChanged(SkinConfig skinConfig) {
        super.onSkinChanged(skinConfig);
        // Rebinds every row so it picks up the new skin.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMusicChanged(Music oldMusic) {
        // Rebinds every row when the track changes, then clears focus after a short delay.
        this.adapter.notifyItemRangeChanged(0, this.adapter.getItemCount());
        scheduleScrollReset();
    }

    @Override
    public void refresh() {
        loadData();
    }
}
