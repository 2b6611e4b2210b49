/*
 * Screen that shows an image for cropping and saves the crop. initView wires the views and then
 * calls handleInputs, which reads the URIs and calls processOptions. That order matters:
 * processOptions configures cropImageView and overlayView, which initViews must have set first.
 * The image listener and cropAndSave share isLoading and blockingView: the spinner shows and
 * touches are blocked until the image loads, and again while a crop is saved. Every failure path
 * sets the error result and then finishes.
 */
package com.prisario.crop;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import util.ColorUtil;
import util.StatusBarUtil;
import util.ViewUtil;
import app.crop.BitmapCropCallback;
import skin.SkinConfig;

import com.prisario.crop.view.GestureCropImageView;
import com.prisario.crop.view.OverlayView;
import com.prisario.crop.view.TransformImageView;
import com.prisario.crop.view.UCropView;
import com.prisario.music.activity.base.BaseActivity;

import media.plus.music.musicplayer.R;

/**
 * Crops the image at the InputUri extra and writes it to OutputUri. It returns RESULT_OK (-1) with
 * uri, aspect ratio, size and offsets, or code 96 with the error under "com.prisario.crop.Error".
 */
public class UCropActivity extends BaseActivity {
    /**
     * Used when the intent names no compression format, or an empty one.
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private GestureCropImageView cropImageView;
    private UCropView cropView;
    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    private ImageView closeButton;
    /**
     * Replaced by the intent's quality extra in processOptions; 90 is also the fallback there.
     */
    private int compressQuality = 90;
    private View blockingView;
    /**
     * Starts true, for the state before the image has loaded; onLoadComplete clears it and
     * cropAndSave sets it again.
     */
    private boolean isLoading = true;
    private ImageView loadingView;
    private OverlayView overlayView;
    private ImageView saveButton;
    /**
     * Load failures end the screen with an error result. Rotate and scale updates are ignored. On
     * completion, the crop view fades to full opacity over 300 ms, blockingView stops taking
     * clicks, and the spinner is swapped for the save button.
     */
    private TransformImageView.TransformImageListener imageListener = new TransformImageView.TransformImageListener() {

        @Override
        public void onLoadFailure(Exception e) {
            setError(e);
            finish();
        }

        @Override
        public void onRotate(float angle) {

        }

        @Override
        public void onScale(float scale) {

        }

        @Override
        public void onLoadComplete() {
            cropView.animate().alpha(1.0f).setDuration(300).setInterpolator(new AccelerateInterpolator());
            blockingView.setClickable(false);
            isLoading = false;
            updateLoadingState();

        }
    };

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSaveClick(View view) {
        cropAndSave();
    }

    /**
     * The format extra must be an exact Bitmap.CompressFormat constant name: "JPEG" works, but
     * "jpg" makes valueOf throw IllegalArgumentException. A missing or empty name gives PNG.
     */
    private void processOptions(Intent intent) {
        String formatName = intent.getStringExtra("com.prisario.crop.CompressionFormatName");
        Bitmap.CompressFormat format;
        if (!TextUtils.isEmpty(formatName)) {
            format = Bitmap.CompressFormat.valueOf(formatName);
        } else {
            format = null;
        }
        compressFormat = format == null ? DEFAULT_COMPRESS_FORMAT : format;
        compressQuality = intent.getIntExtra("com.prisario.crop.CompressionQuality", 90);
        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.prisario.crop.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.prisario.crop.MaxScaleMultiplier", 10.0f));
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.prisario.crop.ImageToCropBoundsAnimDuration",
                500));
        overlayView.setFreestyleCropEnabled(intent.getBooleanExtra("com.prisario.crop.FreeStyleCrop", false));
        // The dimmed color, frame color and grid color are fixed constants here; only the sizes,
        // counts and on/off flags come from the intent.
        overlayView.setDimmedColor(Integer.MIN_VALUE);
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.prisario.crop.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.prisario.crop.ShowCropFrame", true));
        overlayView.setCropFrameColor(-1);
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.prisario.crop.CropFrameStrokeWidth",
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.prisario.crop.ShowCropGrid", false));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.prisario.crop.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.prisario.crop.CropGridColumnCount", 2));
        overlayView.setCropGridColor(-2130706433);
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.prisario.crop.CropGridStrokeWidth",
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));
        // The ratio is used only when both extras are zero or more: 16 and 9 give about 1.778. The
        // default -1 in either extra gives 0, and 0/0 is NaN, which is also replaced by 0.
        float aspectRatioX = intent.getFloatExtra("com.prisario.crop.AspectRatioX", -1.0f);
        float aspectRatioY = intent.getFloatExtra("com.prisario.crop.AspectRatioY", -1.0f);
        if (aspectRatioX >= 0.0f && aspectRatioY >= 0.0f) {
            float aspectRatio = aspectRatioX / aspectRatioY;
            cropImageView.setTargetAspectRatio(!Float.isNaN(aspectRatio) ? aspectRatio : 0.0f);
        } else {
            cropImageView.setTargetAspectRatio(0.0f);
        }
        int maxSizeX = intent.getIntExtra("com.prisario.crop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.prisario.crop.MaxSizeY", 0);
        // Both limits must be positive, or neither is applied and cropImageView keeps its own
        // limits.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }
    }

    /**
     * The spinner is hidden when not loading, and the save button is hidden while loading. The
     * animation is started or stopped only when its running state disagrees with isLoading, so
     * repeated calls do not restart it. The loading view's drawable must be Animatable.
     */
    private void updateLoadingState() {
        ViewUtil.setHidden(loadingView, !isLoading);
        ViewUtil.setHidden(saveButton, isLoading);
        Animatable animatable = (Animatable) loadingView.getDrawable();
        if (isLoading && !animatable.isRunning()) {
            animatable.start();
        } else if (!isLoading && animatable.isRunning()) {
            animatable.stop();
        }
    }

    /**
     * Options are applied before setImageUri, so they are in place when the image loads. A missing
     * input or output URI, or any exception from setImageUri, becomes the error result and
     * finishes the screen; only a successful setImageUri returns early.
     */
    private void handleInputs(Intent intent) {
        Exception exception;
        Uri uri = intent.getParcelableExtra("com.prisario.crop.InputUri");
        Uri uri2 = intent.getParcelableExtra("com.prisario.crop.OutputUri");
        processOptions(intent);
        if (uri != null) {
            if (uri2 != null) {
                try {
                    cropImageView.setImageUri(uri, uri2);
                    return;
                } catch (Exception e) {
                    exception = e;
                }
            } else {
                exception = new NullPointerException("inputUri or outputUri is null.");
            }
        } else {
            exception = new NullPointerException("inputUri or outputUri is null.");
        }
        setError(exception);
        finish();
    }

    private void initViews(Intent intent) {
        blockingView = findViewById(R.id.crop_blocking);
        closeButton = findViewById(R.id.crop_close);
        saveButton = findViewById(R.id.crop_save);
        loadingView = findViewById(R.id.crop_loading);
        closeButton.setOnClickListener(this::onBackClick);
        saveButton.setOnClickListener(this::onSaveClick);
        cropView = findViewById(R.id.crop_view);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(imageListener);
        cropImageView.setScaleEnabled(true);
        // Users can scale the image, but rotation is switched off.
        cropImageView.setRotateEnabled(false);
    }

    @Override
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return -2147483648;
    }

    /**
     * Touches are blocked and the spinner shown before the crop starts. Both callbacks finish the
     * activity, so the loading state is not cleared here.
     */
    protected void cropAndSave() {
        blockingView.setClickable(true);
        isLoading = true;
        updateLoadingState();
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onCropFailure(Throwable e) {
                setError(e);
                finish();
            }

            @Override
            public void onBitmapCropped(Uri uri, int offsetX, int offsetY, int width, int height) {
                // The aspect ratio reported is the image view's current target ratio, read when
                // the crop finishes.
                setCropResult(uri, cropImageView.getTargetAspectRatio(), offsetX, offsetY, width, height);
                finish();
            }
        });
    }

    protected void setError(Throwable th) {
        // The Throwable is stored as a Serializable extra.
        setResult(96, new Intent().putExtra("com.prisario.crop.Error", th));
    }

    protected void setCropResult(Uri uri, float aspectRatio, int offsetX, int offsetY, int width, int height) {
        setResult(-1, new Intent().putExtra("com.prisario.crop.OutputUri", uri).putExtra("com.prisario.crop.CropAspectRatio", aspectRatio).putExtra("com.prisario.crop.ImageWidth", width).putExtra("com.prisario.crop.ImageHeight", height).putExtra("com.prisario.crop.OffsetX", offsetX).putExtra("com.prisario.crop.OffsetY", offsetY));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        // The status bar space is fitted first. Then initViews must run before handleInputs, which
        // uses the fields it sets.
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Intent intent = getIntent();
        initViews(intent);
        handleInputs(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_photobox;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a stop that happens before initViews has set the field.
        if (cropImageView != null) {
            cropImageView.cancelAllAnimations();
        }
    }

    @Override
    public boolean apply(SkinConfig skinConfig,  Object tag, View view) {
        // For "titleColor", text views get the skin text color, and image views get a text-color
        // tint plus a selector background built from 0 and the skin background color. The base
        // class is called for every tag, including this one.
        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinConfig.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.getTextColor()));
                ViewUtil.setBackground(view, ColorUtil.createSelector(0, skinConfig.getBackgroundColor()));
            }
        }
        return super.apply(skinConfig, tag, view);
    }
}
