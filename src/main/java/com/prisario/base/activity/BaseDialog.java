package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import skin.OnTextColorListener;
import skin.SkinConfig;
import skin.SkinManager;

import util.ScreenUtil;

/**
 * Root of the app's dialog fragments, shown in an activity of type T. Its window is laid out from
 * the hooks below each time it starts and on configuration changes, and the current skin is
 * applied to its view, with this dialog claiming its own tags first.
 */
public abstract class BaseDialog<T extends BActivity> extends AppCompatDialogFragment
        implements OnTextColorListener {

    protected T activity;

    /**
     * Whether the screen is in landscape; kept up to date on configuration changes.
     */
    protected boolean isLandscape;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (T) context;
        isLandscape = ScreenUtil.isLandscape(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SkinManager.getInstance().applySkin(view, SkinManager.getInstance().getCurrentSkin(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        layoutWindow();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = ScreenUtil.isLandscape(newConfig);
        layoutWindow();
    }

    private void layoutWindow() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        window.setBackgroundDrawable(getBackgroundDrawable());
        window.setDimAmount(getDimAmount());
        window.setSoftInputMode(getSoftInputMode());
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth(configuration);
        params.height = calcDialogHeight(configuration);
        params.gravity = getGravity();
        window.setAttributes(params);
    }

    /**
     * The window background; by default the skin's dialog background.
     */
    protected Drawable getBackgroundDrawable() {
        return SkinManager.getInstance().getCurrentSkin().getDialogBackground();
    }

    /**
     * How much the screen behind the dialog is dimmed, from 0 to 1.
     */
    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * The window's WindowManager.LayoutParams soft input mode.
     */
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /**
     * Whether the window hides the status bar, as over the lock screen.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * The window width in pixels: by default nine tenths of the screen's shorter side.
     */
    protected int getDialogWidth(Configuration configuration) {
        return (int) (Math.min(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity)) * 0.9f);
    }

    /**
     * The window height in pixels or a layout constant; by default it wraps the content.
     */
    protected int calcDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Where the window sits on the screen, as a Gravity value.
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * The activity's fragment manager, for dialogs opened from this one.
     */
    public FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Themes one tagged view. Returns true when the tag was handled here; this one handles none.
     */
    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        return false;
    }
}
