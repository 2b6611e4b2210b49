/*
 * Lists the folders and songs that PlaylistDatabase returns for the given set ids, with a menu
 * entry that opens ActivityHiddenFoldersAdd. refresh calls loadData. loadInBackground builds a
 * MusicData off the UI path, and onDataLoaded hands it to the adapter and switches between the
 * list and the empty view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapter.AbstractMusicAdapter;
import app.ui.adapter.MusicCoverAdapter;
import app.database.PlaylistDatabase;
import app.main.EmptyViewHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import media.plus.music.musicplayer.R;

import util.StatusBarUtil;

import app.data.MusicData;

public class ActivityHiddenFolders extends BaseActivity {

    private MusicRecyclerView recyclerView;
    private AbstractMusicAdapter folderAdapter;
    private EmptyViewHelper emptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHiddenFolders.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // The back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only menu_add acts, yet true is returned for every item, so no item falls
                // through to other handlers.
                if (item.getItemId() == R.id.menu_add) {
                    ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this);
                }
                return true;
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        folderAdapter = new MusicCoverAdapter(this);
        recyclerView.setAdapter(folderAdapter);

        // The helper swaps the recycler for the stub layout when the list is empty. No button is
        // shown in the empty state.
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyView.setShowButton(false);
        emptyView.setEmptyImageResource(R.drawable.folder_empty_image);
        emptyView.setEmptyText(getString(R.string.no_hidden_folders));

        // The first load runs last, after the adapter and empty view exist for onDataLoaded to
        // use.
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected Object loadInBackground(Object input) {
        // Both lists travel in one MusicData, so a single setData call gives the adapter the sets
        // and the songs together.
        MusicData result = new MusicData<>();
        result.setSets(PlaylistDatabase.getInstance().getSets(-14));
        result.setMusics(PlaylistDatabase.getInstance().getMusicsInSet(-18));
        return result;
    }

    @Override
    protected void onDataLoaded(Object input, Object data) {
        MusicData result = (MusicData) data;
        folderAdapter.setData(result);
        // The check runs after setData, so it reflects the rows just loaded. Zero rows shows the
        // empty image and text.
        if (folderAdapter.getItemCount() == 0) {
            emptyView.showEmptyView();
        } else {
            emptyView.showRecyclerView();
        }
    }

    @Override
    public void refresh() {
        // Every reload goes through the same background load and onDataLoaded path.
        loadData();
    }
}
