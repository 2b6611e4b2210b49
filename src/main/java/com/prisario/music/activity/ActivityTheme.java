/*
 * Shows a grid of picture themes and lets the user build a new theme from an image. Themes load
 * through the base class's background loader, loadInBackground then onDataLoaded, from the
 * ThemeManager behind SkinManager. Every add or remove the screen makes is written back with
 * saveThemes. A result for request 1 carries an image that is sent to cropping under request 2,
 * and that cropped file becomes a theme prepared on a background thread and applied on the UI
 * thread. Skin changes and ThemeHolder events keep the adapter's selection and contents in step.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ThemeAdapter;
import artwork.ArtworkUtils;
import com.bumptech.glide.Glide;
import common.AppContext;
import common.ListUtils;
import util.ScreenUtil;
import util.StatusBarUtil;
import app.common.StringUtil;
import util.ToastUtil;
import app.util.AdHelper;
import skin.SkinConfig;
import skin.SkinManager;
import app.database.BackgroundTasks;
import app.theme.PictureTheme;
import app.theme.ThemeHolder;
import theme.ThemeManager;

import com.prisario.crop.CropHelper;
import com.prisario.music.activity.base.BaseActivity;
import decoration.SpaceItemDecoration;

import java.util.List;

import media.plus.music.musicplayer.R;

public class ActivityTheme extends BaseActivity {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private MenuItem editItem;
    private ThemeAdapter themeAdapter;
    private GridLayoutManager gridLayoutManager;


    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(root.findViewById(R.id.status_bar_space));

        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.theme);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        // The app-wall item is always hidden. The edit item is kept so that onSkinChanged can show
        // or hide it.
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        editItem = toolbar.getMenu().findItem(R.id.menu_edit);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit) {
                    // The cast requires the current skin to be a PictureTheme. The listener
                    // returns true for every item.
                    ActivityThemeEdit.start(ActivityTheme.this, (PictureTheme) SkinManager.getInstance().getCurrentSkin());
                }
                return true;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.theme_recycler_view);
        // Columns come from the orientation at creation; onConfigurationChanged updates them
        // later.
        gridLayoutManager = new GridLayoutManager(this, getColumnCount(ScreenUtil.isLandscape(this)));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(recyclerView.getPaddingLeft()));
        themeAdapter = new ThemeAdapter(this);
        recyclerView.setAdapter(themeAdapter);
        loadData();
        // Runs only on first creation, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            AdHelper.showFeaturesInterstitial(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                runOnUiThread(() -> cropImage(data));
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The cropped file's path becomes both the thumbnail and the picture of the new
                // theme. A result with no output URI or path is ignored.
                final Uri uri = CropHelper.getOutput(data);
                String path = uri != null ? uri.getPath() : null;
                if (path != null) {
                    createThemeFromPath(path);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridLayoutManager != null) {
            // For example, a phone turned to landscape goes from 3 to 4 columns.
            gridLayoutManager.setSpanCount(getColumnCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's in-memory image cache before the activity is torn down.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onSkinChanged(SkinConfig skinConfig) {
        super.onSkinChanged(skinConfig);
        themeAdapter.setSelectedTheme((PictureTheme) skinConfig);
        // Edit is offered only for skins that are not light. The cast means the new skin must be a
        // PictureTheme.
        editItem.setVisible(!skinConfig.isLightTheme());
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof ThemeHolder) {
            final ThemeHolder holder = (ThemeHolder) object;
            // TYPE_DEFAULT adds a theme and TYPE_PICTURE removes one, and both are followed by a
            // scroll to the current theme. TYPE_NIGHT reloads the whole list, and onDataLoaded
            // does its own scroll. Other types are ignored.
            if (holder.getType() == ThemeHolder.TYPE_DEFAULT) {
                themeAdapter.addTheme((PictureTheme) holder.getTheme());
            } else if (holder.getType() == ThemeHolder.TYPE_PICTURE) {
                themeAdapter.removeTheme((PictureTheme) holder.getTheme());
            } else if (holder.getType() == ThemeHolder.TYPE_NIGHT) {
                loadData();
                return;
            } else {
                return;
            }
            scrollToCurrentTheme();
        }
    }

    /**
     * If the removed theme's picture is the selected theme's picture, selection falls back to a
     * copy pointing at the built-in background path. That copy is prepared and applied off the UI
     * thread. The list is saved in every case.
     */
    public void onThemeRemoved(PictureTheme theme) {
        themeAdapter.removeTheme(theme);
        final PictureTheme selectedTheme = themeAdapter.getSelectedTheme();
        if (selectedTheme != null && StringUtil.isEqual(theme.getPicturePath(), selectedTheme.getPicturePath())) {
            final PictureTheme defaultTheme = selectedTheme.copyTheme(selectedTheme.getThemeCode(), false);
            defaultTheme.setPicturePath("skin/res/bg_001.jpg");
            themeAdapter.setSelectedTheme(defaultTheme);
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    defaultTheme.prepare(ActivityTheme.this);
                    SkinManager.getInstance().applyTheme(defaultTheme);
                }
            });
        }
        ((ThemeManager) SkinManager.getInstance().getThemeProvider()).saveThemes(themeAdapter.getThemes());
    }

    @Override
    protected Object loadInBackground(Object task) {
        return ((ThemeManager) SkinManager.getInstance().getThemeProvider()).loadThemes(this);
    }

    @Override
    protected void onDataLoaded(Object task, Object result) {
        final List<PictureTheme> themes = (List<PictureTheme>) result;
        themeAdapter.setThemes(themes);
        scrollToCurrentTheme();
    }

    private void onNavigationClick(View v) {
        super.onBackPressed();
    }


    private int getColumnCount(boolean landscape) {
        // Phones use 3 columns and tablets 4, plus one in landscape, so a landscape tablet gets 5.
        int columnCount = ScreenUtil.isTablet(this) ? 4 : 3;
        if (landscape) {
            columnCount += 1;
        }
        return columnCount;
    }

    private void cropImage(Intent intent) {
        int width = ScreenUtil.getScreenWidth(this);
        int height = ScreenUtil.getScreenHeight(this);
        CropHelper.Options options = new CropHelper.Options();
        // The output keeps the screen's aspect ratio and is capped at screen size. A 1080x2340
        // screen gives a crop of at most 1080 by 2340.
        options.setMaxSize(height);
        CropHelper.of(intent.getData(), Uri.fromFile(ArtworkUtils.createArtworkFile(true))).withAspectRatio(width, height).withMaxResultSize(width, height)
                .withOptions(options).start(this, 2);
    }

    private void createThemeFromPath(String path) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // prepare runs off the UI thread. On success the new theme is applied, and a copy
                // from copyTheme(2, false) is what the adapter stores, selects and saves. On
                // failure a toast is shown.
                final PictureTheme theme = new PictureTheme();
                theme.setThemeColor(-12467);
                theme.setThumbPath(path);
                theme.setPicturePath(path);
                if (theme.prepare(AppContext.getInstance().getContext())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SkinManager.getInstance().applyTheme(theme);
                            final PictureTheme t = theme.copyTheme(2, false);
                            themeAdapter.addTheme(t);
                            themeAdapter.setSelectedTheme(t);
                            scrollToCurrentTheme();
                            ((ThemeManager) SkinManager.getInstance().getThemeProvider()).saveThemes(themeAdapter.getThemes());
                        }
                    });
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.failed);
                }
            }
        });
    }

    private void scrollToCurrentTheme() {
        final List<PictureTheme> themes = themeAdapter.getThemes();
        // An empty list has nothing to scroll to.
        if (ListUtils.size(themes) == 0) {
            return;
        }
        int index = themes.indexOf((PictureTheme) SkinManager.getInstance().getCurrentSkin());
        // Scrolls only when the current skin's index passes ListUtils.isInvalidIndex.
        if (!ListUtils.isInvalidIndex(themes, index)) {
            recyclerView.scrollToPosition(index + 1);
        }
    }


}
