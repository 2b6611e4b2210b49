/*
 * Lets the user adjust a picture theme (border darkness, blur and the picture itself) on a copy
 * while watching the change live on the embedded main and bottom-control fragments. `start` puts
 * the source theme in `CacheStore`, and `initData` takes it into a `ThemeEditViewModel` together
 * with an editable copy. Seek-bar, button and crop results all write to `editTheme`, then call
 * `loadData`, which rebuilds the bitmap on a `TaskExecutor` thread. `onDataLoaded` stores the
 * bitmap and reapplies the skin. Saving leaves the screen first, then merges and applies the theme
 * in the background.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.crop.CropHelper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

import app.database.BackgroundTasks;

import app.fragment.BottomControlFragment;
import app.fragment.MainFragment;

import app.theme.PictureTheme;
import theme.ThemeManager;
import app.theme.ThemeBitmapLoader;
import app.theme.ThemeHolder;

import music.controller.AudioController;

import app.task.TaskExecutor;
import app.task.PlayTask;

import java.io.File;

import media.plus.music.musicplayer.R;

import utils.CacheStore;
import util.ColorUtil;
import util.DensityUtil;
import common.FileUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import app.common.StringUtil;
import util.ToastUtil;

import artwork.ArtworkUtils;

import base.BaseFragment;

import skin.SkinConfig;
import skin.SkinManager;

public class ActivityThemeEdit extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    private ScaleRelativeLayout scaleLayout;
    private ThemeEditViewModel viewModel;
    private TaskExecutor loadTask;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    /**
     * Holds both themes so they survive recreation; `initData` fills each field only while it is
     * still null.
     */
    public static class ThemeEditViewModel extends ViewModel {

        PictureTheme sourceTheme;
        PictureTheme editTheme;
    }

    /**
     * `onBackPressed` runs first, so the screen is already leaving while the save finishes. The
     * application is captured for `prepare`, because it runs on a background task after that.
     */
    private void saveTheme(){
        onBackPressed();
        Application application=getApplication();
        BackgroundTasks.execute(new Runnable() {
            // Runs on the UI thread once the merge is done: it applies the edited theme globally
            // and dispatches the merged holder only when the merge returned one.
            private void notifyThemeSaved(ThemeHolder mergedTheme) {
                SkinManager.getInstance().applyTheme(viewModel.editTheme);
                if (mergedTheme != null) {
                    AudioController.getInstance().dispatchEvent(mergedTheme);
                }
            }

            @Override
            public void run() {
                viewModel.editTheme.prepare(application);
                ThemeManager skinThemeFactory=SkinManager.getInstance().getThemeProvider();
                ThemeHolder mergedTheme=skinThemeFactory.mergeTheme(viewModel.sourceTheme,viewModel.editTheme);
                // the replaced picture file of the source theme is no longer needed
                if (viewModel.sourceTheme.getType()==1 && !StringUtil.isEqual(viewModel.sourceTheme.getPicturePath(),viewModel.editTheme.getPicturePath())) FileUtil.delete(new File(viewModel.sourceTheme.getPicturePath()));
                runOnUiThread(() -> notifyThemeSaved(mergedTheme));
            }
        });
    }


    /**
     * Starts the crop screen with request code 2, which `onActivityResult` handles. The aspect
     * ratio and maximum result size both use the screen dimensions, for example 1080x2340, so the
     * crop fits a full-screen background.
     */
    private void cropPickedImage(Intent data){
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int screenHeight = ScreenUtil.getScreenHeight(this);
        CropHelper.Options cropOptions = new CropHelper.Options();
        cropOptions.setMaxSize(screenHeight);
        // 裁剪完保存到磁盘
        CropHelper.of(data.getData(), Uri.fromFile(ArtworkUtils.createArtworkFile(true)))
                .withAspectRatio(screenWidth, screenHeight)
                .withMaxResultSize(screenWidth, screenHeight)
                .withOptions(cropOptions)
                .start(ActivityThemeEdit.this, 2);
    }


    /**
     * Points both the picture path and the thumb path at the cropped file and clears the thumb
     * resource id to 0 before reloading, so the preview is rebuilt from the new file.
     */
    private void applyCropPath(String filePath) {
        viewModel.editTheme.setPicturePath( filePath);
        viewModel.editTheme.setThumbPath(filePath);
        viewModel.editTheme.setThumbRes(0);
        loadData();
    }

    /**
     * Light themes are rejected without launching anything. Otherwise the theme is handed over
     * through `CacheStore` instead of the intent, and `initData` reads it back.
     */
    public static void start(Context context, PictureTheme skinConfig) {
        if (skinConfig.isLightTheme()) {
            return;
        }
        Intent intent = new Intent(context, ActivityThemeEdit.class);
        CacheStore.put("SourceTheme", skinConfig);
        context.startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == alphaSeekBar) {
                viewModel.editTheme.setBorderColor(Color.argb(progress, 0, 0, 0));
                onSkinChanged(viewModel.editTheme);
            } else if (seekBar == blurSeekBar) {
                viewModel.editTheme.setThumbSize(progress);
                loadData();
            }
        }
    }


    @Override
    public void updateFloatingButton() {
        // Posted to the root view so the lookups run after pending fragment transactions. Each
        // container is checked in turn, and a missing fragment unbinds the button and hides the
        // location view.
        if (rootView != null) rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment mainFragment= (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (mainFragment!=null) mainFragment.onUpdateFloatingButton(floatingButton, locationView);
                else {
                    floatingButton.bindRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
                BaseFragment controlFragment= (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                if (controlFragment!=null) controlFragment.onUpdateFloatingButton(floatingButton, locationView);
                else {
                    floatingButton.bindRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    protected Bitmap loadInBackground(Object config) {
        // Runs on the `loadTask` thread and passes the edit theme's thumb size, the value the blur
        // bar sets, to the loader.
        return ThemeBitmapLoader.load(this, viewModel.editTheme, viewModel.editTheme.getThumbSize());
    }

    @Override
    public void finish() {
        CacheStore.get("SourceTheme", true);
        CacheStore.get("EditTheme", true);
        // Quitting the looper stops the executor thread. Nulling the field keeps `onDestroy` from
        // quitting it again.
        if (loadTask != null) {
            loadTask.getHandler().getLooper().quit();
            loadTask = null;
        }
        super.finish();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));

        floatingButton= (CustomFloatingActionButton) findViewById(R.id.main_float_button);
        floatingButton.setShowEnabled(false);
        locationView= (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        scaleLayout = (ScaleRelativeLayout) rootView.findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);
        // The same main and bottom-control fragments are embedded as a live preview that
        // `onSkinChanged` restyles.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName()).replace(R.id.main_bottom_control_container, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName()).commitAllowingStateLoss();

        alphaSeekBar = (SeekBar) rootView.findViewById(R.id.image_edit_alpha);
        blurSeekBar = (SeekBar) rootView.findViewById(R.id.image_edit_blur);
        // The progress is derived from the stored values. An alpha of 51 gives 51/255 = 0.2 and
        // progress 51. A thumb size of 10 gives 10/50 = 0.2 and progress 10.
        alphaSeekBar.setMax(255);
        float alphaPercent = Color.alpha(viewModel.editTheme.getBorderColor()) / (float) alphaSeekBar.getMax();
        alphaSeekBar.setProgress((int) (alphaSeekBar.getMax() * alphaPercent));

        blurSeekBar.setMax(50);
        float blurPercent = viewModel.editTheme.getThumbSize() / (float) blurSeekBar.getMax();
        blurSeekBar.setProgress((int) (blurSeekBar.getMax() * blurPercent));

        rootView.findViewById(R.id.image_edit_change_picture).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_close).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_save).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_restore).setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);

        // The first load renders the preview from the copied source bitmap's settings.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return isLandscape ? R.layout.activity_theme_edit_land : R.layout.activity_theme_edit;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The ViewModel is reused across configuration changes, so the cache and the current skin
        // are consulted only on first creation.
        viewModel = new ViewModelProvider(getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(ThemeEditViewModel.class);
        if (viewModel.sourceTheme==null) {
            viewModel.sourceTheme = (PictureTheme) CacheStore.get("SourceTheme", true);
            if (viewModel.sourceTheme==null) {
                // Falls back to the current skin, cast to `PictureTheme`, when nothing was cached.
                viewModel.sourceTheme= (PictureTheme) SkinManager.getInstance().getCurrentSkin();
            }
        }
        if (viewModel.editTheme==null) {
            // The copy starts with the source bitmap, so the preview has an image before the first
            // background load replaces it.
            viewModel.editTheme= viewModel.sourceTheme.copyTheme(2,false);
            viewModel.editTheme.setBitmap(viewModel.sourceTheme.getBitmap());
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the gallery pick and chains into cropping. Request 2 is the crop result,
        // applied only when a non-null output path comes back. Any other code goes to the
        // superclass.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) runOnUiThread(() -> cropPickedImage(data));
            return;
        }

        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = CropHelper.getOutput(data);
                String path = uri != null ? uri.getPath() : null;
                if (path != null) applyCropPath(path);
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (R.id.image_edit_change_picture == v.getId()) {
            // Picking can throw if no gallery activity is available; that case only shows a
            // failure toast.
            try {
                final Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.failed);
            }
        } else if (R.id.crop_image_close == v.getId()) {
            finish();
        } else if (R.id.crop_image_save==v.getId()) {
            saveTheme();
        }else if(R.id.crop_image_restore==v.getId()){
            // Restore sets thumb size 0 and alpha 51, re-syncs both bars (blur 0, alpha 51) with
            // the same percentage formula as `initView`, then reloads.
            viewModel.editTheme.setThumbSize(0);
            viewModel.editTheme.setBorderColor(0x33000000);
            float alphaPercent = Color.alpha(viewModel.editTheme.getBorderColor()) / (float) alphaSeekBar.getMax();
            alphaSeekBar.setProgress((int) (alphaSeekBar.getMax() * alphaPercent));
            float blurPercent = viewModel.editTheme.getThumbSize() / (float) blurSeekBar.getMax();
            blurSeekBar.setProgress((int) (blurSeekBar.getMax() * blurPercent));
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        // Also quits the loader thread here, for cases that skip `finish`.
        if (loadTask != null) {
            loadTask.getHandler().getLooper().quit();
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSkinChanged(SkinConfig newConfig) {
        // Restyles the activity's own views first. The fragments are updated in a posted runnable,
        // always with `editTheme`.
        SkinManager.getInstance().applySkin(rootView, newConfig, this);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment mainFragment= (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (mainFragment!=null) mainFragment.onSkinChanged(viewModel.editTheme);
                BaseFragment controlFragment= (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                if (controlFragment!=null) controlFragment.onSkinChanged(viewModel.editTheme);
            }
        });

    }

    @Override
    protected void loadData(Object config) {
        // The executor is created lazily and reused for every reload.
        if (loadTask == null) loadTask = new TaskExecutor();
        loadTask.execute(new PlayTask(0) {
            private void onResult(Object config, Object result) {
                // Finishing is checked both before posting and when the post runs, since the
                // activity can start finishing in between.
                if (!isFinishing()) ActivityThemeEdit.this.onDataLoaded(config, result);
            }
            @Override
            public void runTask() {
                Object result = loadInBackground(config);
                if (!isFinishing()) runOnUiThread(() -> onResult(config, result));
            }
        });
    }

    @Override
    protected void onDataLoaded(Object configs, Object bitmap) {
        // A null result keeps the previous bitmap, but the skin is still reapplied so colour-only
        // changes show.
        if (bitmap !=null) {
            viewModel.editTheme.setBitmap((Bitmap)bitmap);
        }
        onSkinChanged(viewModel.editTheme);
    }

    @Override
    public boolean apply(SkinConfig newConfig, Object tag, View view) {
        // Returning `true` marks the view as styled here. Seek bars get a rounded progress
        // drawable and thumb in the theme colour, colour selectors get the theme colour, and any
        // other tag falls through to the superclass.
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                int radius = DensityUtil.dp2px(this, 8);
                Drawable progressBackground = ColorUtil.createProgressDrawable(0x1affffff, newConfig.getThemeColor(), radius);
                SeekBar seekBar = (SeekBar) view;
                seekBar.setProgressDrawable(progressBackground);
                seekBar.setThumbColor(newConfig.getThemeColor());
            }
            return true;
        } else if ("colorSelectView".equals(tag)) {
            ((ColorSelectView) view).setColor(newConfig.getThemeColor());
            return true;
        }
        return super.apply(newConfig, tag, view);
    }
}
