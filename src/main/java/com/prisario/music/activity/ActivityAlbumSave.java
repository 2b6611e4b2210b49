/*
 * Shows a song's artwork full-screen and lets the user save it to storage. A caller starts it
 * through launch with a shared-element transition, and initView reads the artwork URL from the
 * intent and starts loadImage. Glide's listener reports success or failure to onImageLoadResult,
 * which resumes the postponed transition and records the outcome in saveState. A tap on save then
 * downloads the source file on a background executor and stores it through MusicUtils. saveState
 * gates each step: 0 while loading, 1 after a failed load, 2 once the image is shown, 3 while
 * saving.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import skin.SkinConfig;

import music.controller.MusicUtils;

import java.io.File;
import java.util.Arrays;

import media.plus.music.musicplayer.R;

import common.AppContext;
import common.AppLog;
import util.ColorFilterUtil;
import util.DensityUtil;
import util.ToastUtil;
import util.ViewUtil;

import artwork.ArtworkUtils;
import app.util.AppUtils;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {

    private ImageView albumImage;
    private ProgressBar progressBar;
    private View saveButton;
    private View cancelButton;

    private String imageUrl;
    private int saveState; // 0:处理中  1:图片不存在  2:图片已经获取到  3:保存中
    private boolean isGif;

    /**
     * The transition name passed here must match the one initView sets on albumImage, or the
     * shared view will not animate into the image.
     */
    public static void launch(Activity activity, View view, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        intent.putExtra("KEY_IMAGE_URL", ArtworkUtils.getMusicArtwork(music));
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "ActivityAlbumSave");
        activity.startActivity(intent, activityOptions.toBundle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    @Override
    protected boolean useStatusBar() {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // GIF detection relies only on the URL suffix, and it is case-sensitive: ".../cover.gif"
        // gives true, ".../COVER.GIF" gives false.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (AppLog.DEBUG) Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        progressBar = (ProgressBar) findViewById(R.id.album_save_progress);
        albumImage = (ImageView) findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(albumImage, "ActivityAlbumSave");
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // A tap on the backdrop outside the buttons dismisses the screen in the same way as
        // cancel.
        rootView.setOnClickListener(this::onCancelClick);
        loadImage();
    }

    @Override
    public void onBackPressed() {
        // The progress bar and both buttons are hidden before finishing. The first argument of
        // overridePendingTransition is 0, so the screen being returned to gets no enter animation.
        ViewUtil.setHidden(progressBar, true);
        ViewUtil.setHidden(saveButton, true);
        ViewUtil.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            // A 50dp radius turns any button shorter than 100dp into a full pill.
            final int radius = DensityUtil.dp2px(this, 50f);
            final int borderWidth = DensityUtil.dp2px(this, 1.5f);

            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setStroke(borderWidth, Color.WHITE);
            bgDrawable.setCornerRadius(radius);
            // 0x26000000 is black at alpha 0x26 (38 of 255, about 15%), so the content behind
            // shows through.
            bgDrawable.setColor(0x26000000);

            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float[] cornerRadiusArray = new float[8];
                // RoundRectShape takes eight values, an x and a y radius for each of the four
                // corners, so the ripple mask matches the pill outline.
                Arrays.fill(cornerRadiusArray, radius);
                RoundRectShape roundRectShape = new RoundRectShape(cornerRadiusArray, null, null);
                Drawable effectDrawable = new ShapeDrawable(roundRectShape);
                drawable = new RippleDrawable(ColorStateList.valueOf(0x1AFFFFFF), bgDrawable, effectDrawable);
            } else {
                GradientDrawable effectDrawable = new GradientDrawable();
                // Color.alpha(WHITE) is 255, and 255 * 0.8 gives 204; max(26, 204) is 204, so this
                // border is white at alpha 204.
                effectDrawable.setStroke(borderWidth, ColorUtils.setAlphaComponent(Color.WHITE, Math.max(26, (int) (Color.alpha(Color.WHITE) * 0.8f))));
                effectDrawable.setCornerRadius(radius);
                bgDrawable.setColor(0x26000000);
                drawable = ColorFilterUtil.createSelector(bgDrawable, effectDrawable);
            }
            view.setBackground(drawable);
            return true;
        }
        return super.apply(config, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Cancel is checked before the state tests, so it works even while the image is still
        // loading or saving.
        if (v.getId() == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }

        // A tap does nothing while loading (0) or while a save runs (3), shows a failure toast
        // after a failed load (1), and only starts a save in state 2.
        if (saveState == 0) {
            return;
        }

        if (saveState == 1) {
            ToastUtil.show(this, R.string.album_load_failed);
            return;
        }

        if (saveState == 3) {
            return;
        }

        // The state is set to 3 before the task is queued, so a quick second tap is ignored rather
        // than starting another save.
        saveState = 3;
        // The save runs on a background executor because submit().get() blocks until the download
        // finishes.
        AppUtils.getExecutor().execute(this::saveAlbumImage);
    }

    private void saveAlbumImage() {
        // The task is dropped if the activity was destroyed before the executor ran it.
        if (isDestroyed()) {
            return;
        }

        File file = null;
        try {
            // downloadOnly fetches the source bytes as a file; any exception leaves file null,
            // which is reported as a failure below.
            file = Glide.with(this).downloadOnly().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Application application = AppContext.getInstance().getApplication();
        String saveTo = null;
        if (file != null) {
            // A null result from saveImage is treated the same as a failed download.
            saveTo = MusicUtils.saveImage(application, file, isGif);
        }

        String msg = saveTo != null ? getString(R.string.saved_to) + " " + saveTo
                : getString(R.string.album_load_failed);

        ToastUtil.show(this, msg);

        // The state returns to 2 so the image can be saved again.
        saveState = 2;
    }

    private void loadImage() {
        // The enter transition waits until Glide reports a result; onImageLoadResult resumes it on
        // both success and failure.
        supportPostponeEnterTransition();
        // Save stays disabled and the state stays 0 until one of the listener callbacks runs.
        saveButton.setEnabled(false);
        saveState = 0;
        ViewUtil.setHidden(progressBar, false);

        RequestBuilder<?> builder;
        RequestListener listener;
        if (isGif) {
            // asGif keeps the animation, and DiskCacheStrategy.DATA caches the original source
            // data rather than a resized copy.
            builder = Glide.with(this).asGif().load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            listener = new RequestListener<GifDrawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    onImageLoadResult(false);
                    // Returning false lets Glide go on to set the error drawable or the loaded
                    // resource on albumImage.
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageLoadResult(true);
                    return false;
                }
            };
        } else {
            builder = Glide.with(this).load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate();
            listener = new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                 boolean isFirstResource) {
                    if (AppLog.DEBUG) Log.e("ActivityAlbumSave", "onLoadFailed :" + (e == null ? null : e.getMessage()));
                    onImageLoadResult(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageLoadResult(true);
                    return false;
                }
            };
        }
        builder.listener(listener).into(albumImage);
    }

    /**
     * Both outcomes hide the spinner and enable the button. After a failure the state is 1, so a
     * tap on save shows the failure toast instead of saving.
     */
    private void onImageLoadResult(boolean success) {
        supportStartPostponedEnterTransition();
        ViewUtil.setHidden(progressBar, true);
        saveState = success ? 2 : 1;
        saveButton.setEnabled(true);
    }
}
