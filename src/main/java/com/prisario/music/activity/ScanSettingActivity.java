/*
 * Lets the user browse the device's visible folders, tick the ones to scan and hand the ticked
 * paths back to the caller under the "selectPaths" extra. start() sends in the current selection,
 * and initData copies it into selectedPaths. initView wires the toolbar, list and FolderScanner.
 * The scanner reports each opened directory to onPathUpdated, which retitles the toolbar and swaps
 * the adapter's rows. refresh loads the folder music sets on a background thread so that each row
 * can show the songs under its path. Back climbs one folder at a time until the scanner cannot go
 * up, and only the start button sets RESULT_OK with the selection.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import app.theme.TagViewThemer;
import app.util.MusicSetUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import skin.SkinConfig;
import skin.SkinManager;

import util.ColorUtil;
import util.DensityUtil;
import common.ListUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import folder.FolderDirectory;
import folder.FolderItem;
import folder.FolderScanListener;
import folder.FolderScanner;
import folder.ItemFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import media.plus.music.musicplayer.R;

public class ScanSettingActivity extends BaseActivity implements FolderScanListener {

    private ScanSettingActivity.PathAdapter adapter;
    /**
     * Insertion order is kept, so the returned list holds the caller's paths first and then new
     * ticks, with each path once; unticking and ticking again moves a path to the end.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private FolderScanner folderScanner;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * This list only feeds the song counts on each row. It stays empty until refresh()
     * delivers, so rows show 0 songs until then.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    /**
     * The caller reads the result in onActivityResult with this requestCode; the same
     * "selectPaths" key carries the selection both ways.
     */
    public static void start(Activity activity, ArrayList<String> strings, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", strings);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPathUpdated(FolderDirectory directory, boolean isRoot) {
        if (directory.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(directory.getName());
            toolbar.setSubtitle(directory.getPath());
        }
        // The adapter keeps this children list by reference and redraws every row.
        adapter.setItems(directory.getChildren());
        if (isRoot) {
            folderScanner.scrollToTop(layoutManager);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new ScanSettingActivity.PathAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.scan_setting_path_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The set is copied into a new ArrayList because the extra needs a list; the order
                // is the set's insertion order.
                intent.putExtra("selectPaths", new ArrayList<String>(selectedPaths));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Only visible directories become items, each linked to its parent with its name and
        // absolute path; plain files and hidden folders give null.
        folderScanner = new FolderScanner(new ItemFactory() {
            @Override
            public FolderItem create(FolderDirectory parent, File file) {
                if (file.isDirectory() && !file.isHidden()) {
                    FolderDirectory myDirectory = new FolderDirectory(parent);
                    myDirectory.setName(file.getName());
                    myDirectory.setPath(file.getAbsolutePath());
                    return myDirectory;
                }
                return null;
            }
        });
        folderScanner.setEmptyFolderHandler(ScanSettingActivity.this::handleEmptyFolder);
        folderScanner.setListener(this);
        folderScanner.setStateListener(this);
        folderScanner.open();
        // Starts the song-count load; rows show 0 songs until it delivers.
        refresh();
    }

    /**
     * Returns true after showing a toast when the folder has no subfolders, false otherwise;
     * parent is not used.
     */
    private boolean handleEmptyFolder(FolderDirectory parent, FolderDirectory folder) {
        if (folder.getSubfolderCount() == 0) {
            ToastUtil.show(this, R.string.no_subfolders);
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> selects = intent.getStringArrayListExtra("selectPaths");
            if (selects != null) {
                selectedPaths.addAll(selects);
            }
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // navigateUp() returning true means the back press was spent moving up a folder; only at
        // the top does the activity close, without a result set.
        if (folderScanner.navigateUp()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // folderScanner is only created in initView(), so it can still be null here.
        if (folderScanner != null) {
            folderScanner.release();
        }
        super.onDestroy();
    }

    @Override
    public void onSkinChanged(SkinConfig skin) {
        super.onSkinChanged(skin);
        SkinManager.getInstance().applySkin(recyclerView, TagViewThemer.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(skin.getSecondaryTextColor());
        }
    }

    @Override
    public boolean apply(SkinConfig skin, Object pref, View view) {
        // Draws the scan button as a rounded rectangle from two dp sizes (4 and 1.5, turned into
        // pixels) with the theme and background colors, then sets its text color. Any other pref
        // goes to BaseActivity, which returns false.
        if ("scanButton".equals(pref)) {
            ViewUtil.setBackground(view,
                    ColorUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 4.0f), DensityUtil.dp2px(view.getContext(), 1.5f),
                            skin.getThemeColor(), skin.getBackgroundColor()));
            ((TextView) view).setTextColor(skin.getTextColor());
            return true;
        }
        return super.apply(skin, pref, view);
    }

    @Override
    public void refresh() {
        // The query runs off the main thread, and the list is swapped on the main thread so the
        // adapter never sees it change mid-bind; a null result keeps the old counts.
        BackgroundTasks.execute(new Runnable() {

            @Override
            public void run() {
                // -6 selects the folder sets
                ArrayList<MusicSet> folders =
                        PlaylistDatabase.getInstance().getSets(-6);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null) {
                            musicSets.clear();
                            musicSets.addAll(folders);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds whatever list setItems last passed without copying it; items stays null until the
     * first setItems.
     */
    private class PathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<FolderItem> items;
        private LayoutInflater inflater;

        PathAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List<FolderItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skinning each row on every bind lets recycled views pick up the current skin.
            SkinManager.getInstance().applySkin(holder.itemView);
            ((PathViewHolder) holder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PathViewHolder(
                    inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    /**
     * Acts as both row-click and checkbox listener; the item field is the last bound item, so both
     * act on whatever the row now shows.
     */
    private class PathViewHolder extends RecyclerView.ViewHolder
            implements OnClickListener, SelectBox.OnSelectChangedListener {

        private SelectBox checkBox;
        private ImageView imageView;
        private TextView titleView;
        private TextView extraView;
        private FolderItem item;

        PathViewHolder(View itemView) {
            super(itemView);
            checkBox = (SelectBox) itemView.findViewById(R.id.scan_setting_item_checkbox);
            imageView = (ImageView) itemView.findViewById(R.id.scan_setting_item_image);
            titleView = (TextView) itemView.findViewById(R.id.scan_setting_item_title);
            extraView = (TextView) itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Adds up every set whose path is the given path or lies under it, so nested folders count too.
         * For example, "/sdcard/Music" with sets "/sdcard/Music" (5) and "/sdcard/Music/Rock" (3)
         * gives 8. Sets with a null path are skipped.
         */
        private int countSongs(String path) {
            int count = 0;
            // The trailing separator stops sibling prefixes from matching: for "/sdcard/Music",
            // the prefix "/sdcard/Music/" counts "/sdcard/Music/Rock" but not "/sdcard/Music2".
            String prefix = path.endsWith(File.separator) ? path : path + File.separator;
            for (MusicSet set : musicSets) {
                if (set.getPath() != null
                        && (set.getPath().equals(path) || set.getPath().startsWith(prefix))) {
                    count += set.getMusicCount();
                }
            }
            return count;
        }

        public void bind(FolderItem item) {
            this.item = item;
            // Only directories get an icon; a stored icon of 0 means none was set, so the default
            // folder icon is used.
            if (item.isDirectory()) {
                int icon = ((FolderDirectory) item).getIcon();
                if (icon != 0) {
                    MusicImageLoader.loadEmptyCover(imageView, icon);
                } else {
                    MusicImageLoader.loadEmptyCover(imageView, IconResources.defaultFolderIcon());
                }
            }

            // The box shows the stored state; onSelectChanged only records changes flagged as made
            // by the user.
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getName());
            extraView.setText(MusicSetUtil.formatSongCount(countSongs(item.getPath())));
        }

        @Override
        public void onClick(View view) {
            if (item.isDirectory()) {
                // The scroll position is saved while the list still shows the parent, before that
                // folder is opened.
                folderScanner.saveScrollState(layoutManager);
                folderScanner.openFolder((FolderDirectory) item, false);
            }
        }

        @Override
        public void onSelectChanged(SelectBox box, boolean checkByUser, boolean select) {
            // Changes not flagged as made by the user leave selectedPaths untouched.
            if (checkByUser) {
                if (select) {
                    selectedPaths.add(item.getPath());
                } else {
                    selectedPaths.remove(item.getPath());
                }
            }
        }
    }
}
