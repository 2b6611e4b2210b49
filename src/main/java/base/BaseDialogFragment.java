package base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.database.BackgroundTasks;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import listener.MusicListener;

import music.controller.AudioController;

import skin.SkinConfig;
import skin.SkinManager;

import util.DensityUtil;
import util.ScreenUtil;

/**
 * Dialog that slides up from the bottom of the screen across its full width, with rounded top
 * corners. Its content comes from onCreateContentView. While its view exists it receives the
 * player callbacks and skin changes.
 */
public abstract class BaseDialogFragment extends BaseDialog<BaseActivity> implements MusicListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        AudioController.getInstance().addListener(this);
        SkinManager.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        SkinManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * getHeightRatio() of the screen height, or wrapping the content when the ratio is 0.
     */
    @Override
    protected int calcDialogHeight(Configuration configuration) {
        float ratio = getHeightRatio();
        if (ratio <= 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (ScreenUtil.getScreenHeight(activity) * ratio);
    }

    /**
     * The share of the screen height the dialog takes; 0 wraps the content.
     */
    protected float getHeightRatio() {
        return 0;
    }

    /**
     * The skin's dialog background with getCornerRadii() corners, when it is a shape.
     */
    @Override
    protected Drawable getBackgroundDrawable() {
        Drawable drawable = super.getBackgroundDrawable();
        if (drawable instanceof GradientDrawable) {
            drawable = drawable.mutate();
            ((GradientDrawable) drawable).setCornerRadii(getCornerRadii());
        }
        return drawable;
    }

    /**
     * The background's corner radii, two values per corner clockwise from the top left: 8dp at
     * the top and square at the bottom.
     */
    protected float[] getCornerRadii() {
        float radius = DensityUtil.dp2px(activity, 8f);
        return new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

    /**
     * While a seek bar of the dialog is dragged the screen behind is not dimmed, so a change it
     * previews there can be seen.
     */
    protected void setTrackingTouch(boolean tracking) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setDimAmount(tracking ? 0f : getDimAmount());
        }
    }

    /**
     * Runs loadInBackground(null) off the main thread and hands its result to onDataLoaded.
     */
    protected void loadData() {
        loadData(null);
    }

    /**
     * Runs loadInBackground(param) on a background thread, then onDataLoaded(param, result) on the
     * main thread if the dialog is still added.
     */
    protected void loadData(final Object param) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadInBackground(param);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The background half of loadData.
     */
    protected Object loadInBackground(Object param) {
        return null;
    }

    /**
     * The main-thread half of loadData, with the param the load was started with.
     */
    protected void onDataLoaded(Object param, Object result) {
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPlayingChanged(boolean playing) {
    }

    @Override
    public void updateProgress(int progress) {
    }

    @Override
    public void updateModeIcon() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onEvent(Object event) {
    }

    /**
     * Applies the new skin to the dialog's view.
     */
    @Override
    public void onSkinChanged(SkinConfig config) {
        View view = getView();
        if (view != null) {
            SkinManager.getInstance().applySkin(view, config, this);
        }
    }
}
