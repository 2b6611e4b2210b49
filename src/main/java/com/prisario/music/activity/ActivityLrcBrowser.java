/*
 * Browses the file system to pick a .lrc lyric file for the Music passed in the intent. LrcScanner
 * walks the directories and reports each opened one to onDirectoryChanged, which fills
 * LrcListAdapter with children built by LrcFileFactory. Tapping a directory saves the scroll
 * position and opens it. Tapping a file stores its path through LyricHelper and closes the lyric
 * screens. A long press on a file opens LyricOperationDialog. Back first climbs directories
 * through the scanner.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.LyricOperationDialog;
import app.lyric.LyricHelper;
import app.main.EmptyViewHelper;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import app.theme.TagViewThemer;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;

import skin.SkinConfig;
import skin.SkinManager;

import music.controller.AudioController;

import java.io.File;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.StatusBarUtil;

import lrc.LrcDirectory;
import lrc.LrcItem;
import lrc.LrcItemFactory;
import lrc.LrcScanListener;
import lrc.LrcScanner;
import lrc.LrcFile;

import listener.MusicListener;

public class ActivityLrcBrowser extends BaseActivity implements LrcScanListener {

    private MusicRecyclerView recyclerView;
    private Toolbar toolbar;
    private EmptyViewHelper emptyView;
    private LrcScanner lrcScanner;
    private LrcListAdapter lrcListAdapter;
    private LinearLayoutManager layoutManager;
    private Music music;

    /**
     * The Music travels as a parcelable extra under "KEY_MUSIC" and is read back in initData.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    /**
     * Re-lists the directory the scanner is on without restoring the scroll position.
     */
    public void refreshCurrentDir() {
        lrcScanner.openDirectory(lrcScanner.getCurrentDirectory(), false);
    }

    @Override
    public void onDirectoryChanged(LrcDirectory dir, boolean restoreScrollPosition) {
        // The root gets a fixed title and no subtitle; any other directory shows its name with the
        // full path below.
        if (dir.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(dir.getName());
            toolbar.setSubtitle(dir.getPath());
        }
        lrcListAdapter.setItems(dir.getChildren());
        if (lrcListAdapter.getItemCount() > 0) {
            emptyView.showRecyclerView();
        } else {
            emptyView.showEmptyView();
        }
        // The position stored earlier by saveScrollPosition is applied only when the scanner
        // passes true.
        if (restoreScrollPosition) {
            lrcScanner.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        lrcListAdapter = new LrcListAdapter(getLayoutInflater());
        recyclerView.setAdapter(lrcListAdapter);

        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Listener set before start(), so the first scan's callback reaches this activity.
        emptyView.setEmptyText(getString(R.string.no_lrc_1));

        // The listener is attached before start(), so the callback of the first scan reaches this
        // activity.
        lrcScanner = new LrcScanner(new LrcFileFactory());
        lrcScanner.setDirectoryListener(this);
        lrcScanner.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // When no Music arrived, the base initData is skipped and true is returned in its place.
        if (music == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // navigateUp returning true means the scanner moved to a parent and the press is consumed;
        // otherwise the activity closes.
        if (lrcScanner.navigateUp()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // lrcScanner is only assigned in initView, hence the null check before release.
        if (lrcScanner != null) {
            lrcScanner.release();
        }
        super.onDestroy();
    }

    @Override
    public void onSkinChanged(SkinConfig config) {
        super.onSkinChanged(config);
        // The recycler divider is re-themed under its tag, and the subtitle takes the secondary
        // text colour.
        SkinManager.getInstance().applySkin(recyclerView, TagViewThemer.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(config.getSecondaryTextColor());
        }
    }

    /**
     * Hidden entries and files not ending in ".lrc" (case-insensitive, so "Song.LRC" passes) yield
     * null. Directories become LrcDirectory and lyric files LrcFile, each carrying a name and an
     * absolute path.
     */
    private static final class LrcFileFactory extends LrcItemFactory {

        @Override
        public LrcItem createItem(LrcDirectory parent, File path) {
            LrcItem file;
            if (path.isHidden()) return null;
            if (path.isDirectory()) {
                file = new LrcDirectory(parent);
            } else if (path.getName().toLowerCase().endsWith(".lrc")) {
                file = new LrcFile(parent);
            } else {
                return null;
            }
            file.setName(path.getName());
            file.setPath(path.getAbsolutePath());
            return file;
        }
    }

    private class LrcListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<LrcItem> items;

        LrcListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public LrcItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false);
            return new LrcItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The skin is applied on every bind, so each recycled row picks up the current skin
            // colours.
            SkinManager.getInstance().applySkin(holder.itemView);
            ((LrcItemHolder) holder).bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            // Before the first directory arrives, items is null and the list reports zero rows.
            return items != null ? items.size() : 0;
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        public void setItems(List<LrcItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    private class LrcItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        TextView titleView;
        LrcItem item;

        LrcItemHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.lrc_browser_item_image);
            titleView = view.findViewById(R.id.lrc_browser_item_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(LrcItem item) {
            this.item = item;
            // A directory may supply its own icon. A file, or a directory returning 0, falls back
            // to IconResources.
            int iconResId = item.isDirectory() ? ((LrcDirectory) item).getIconResId() : 0;
            if (iconResId == 0) {
                iconResId = IconResources.folderOrLrcIcon(item.isDirectory());
            }
            MusicImageLoader.loadEmptyCover(imageView, iconResId);
            titleView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            if (item.isDirectory()) {
                lrcScanner.saveScrollPosition(layoutManager);
                lrcScanner.openDirectory((LrcDirectory) item, false);
            } else {
                // After the path is stored, any registered listener that is an ActivityLrcBrowser
                // or ActivityLyricList is finished, closing these lyric screens together.
                LyricHelper.updateLyricPath(music, item.getPath());
                for (MusicListener listener : AudioController.getInstance().getListeners()) {
                    if (listener instanceof ActivityLrcBrowser) {
                        ActivityLrcBrowser activity = (ActivityLrcBrowser) listener;
                        activity.finish();
                    } else if (listener instanceof ActivityLyricList) {
                        ActivityLyricList activity = (ActivityLyricList) listener;
                        activity.finish();
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only files open the dialog; on directories false is returned, so the long press is
            // not consumed.
            if (!item.isDirectory()) {
                LyricFile lyric = new LyricFile();
                lyric.setName(item.getName());
                lyric.setPath(item.getPath());
                LyricOperationDialog.newInstance(lyric).show(getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }
}
