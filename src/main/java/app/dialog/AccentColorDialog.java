/*
 * Shows a two-page accent color chooser: page 0 is a four-column grid of preset swatches, and page
 * 1 is a free color picker, swapped by a fading ViewFlipper. The grid, the picker and the
 * "default" row each write the pending color into selectedColor, and each keeps the default row's
 * selected state equal to whether that color matches the skin's default accent. Nothing changes
 * the theme until OK, which dismisses and then hands selectedColor to SkinManager; Cancel just
 * dismisses. onCreateView must run first, because every listener reads the skin and views it
 * stores.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AccentColorAdapter;

import base.BaseDialogFragment2;

import com.prisario.music.view.ColorPickerView;
import decoration.SpaceItemDecoration;

import media.plus.music.musicplayer.R;

import skin.SkinConfig;
import skin.SkinManager;

import skin.BaseSkinConfig;

import util.ColorFilterUtil;
import util.DensityUtil;
import util.ScreenUtil;

public class AccentColorDialog extends BaseDialogFragment2 implements AccentColorAdapter.ColorSelectionListener, View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private AccentColorAdapter colorAdapter;
    private ColorPickerView colorPicker;
    private RecyclerView colorRecycler;
    private View defaultSelect;
    private View defaultText;
    private ViewFlipper flipper;
    private View previousButton;
    /**
     * Pending choice, seeded from the current theme color and committed only by the OK button.
     */
    private int selectedColor;
    /**
     * Current skin captured in onCreateView; the callbacks compare against its default accent
     * color.
     */
    private SkinConfig settings;

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // On a landscape screen shorter than 500dp, the width is 90% of the screen height in
        // pixels, for example 1080px tall gives 972px; otherwise the base width applies.
        if (ScreenUtil.isLandscape(configuration) && ScreenUtil.getScreenHeightDp(activity) < 500) {
            return (int) (((float) ScreenUtil.getScreenHeight(activity)) * 0.9f);
        }
        return super.getDialogWidth(configuration);
    }

    @Override
    public void onColorChanged(int color) {
        selectedColor = color;
        boolean isDefault = color == settings.getDefaultAccentColor();
        defaultSelect.setSelected(isDefault);
        defaultText.setSelected(isDefault);
    }

    @Override
    public void onCustomColorClick() {
        flipper.setDisplayedChild(1);
        previousButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onColorSelected(int color) {
        selectedColor = color;
        boolean isDefault = color == settings.getDefaultAccentColor();
        defaultSelect.setSelected(isDefault);
        defaultText.setSelected(isDefault);
        colorPicker.setColor(color);
    }

    // the picker page takes the flipper's height once it is laid out
    private void syncPickerHeight() {
        // Null before onCreateView has run; onStart and onConfigurationChanged can both call this.
        if (colorPicker != null) {
            // Posting defers the read until the queued runnable runs, so the flipper's height
            // comes from a completed layout rather than a possibly zero value.
            colorPicker.post(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams layoutParams = colorPicker.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = flipper.getHeight();
                        colorPicker.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    public void onClick(View view) {
        // Dismisses first, then applies the pending color to the theme.
        if (view.getId() == R.id.dialog_button_ok) {
            dismiss();
            SkinManager.getInstance().setThemeColor(selectedColor);
        } else if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_button_previous) {
            previousButton.setVisibility(View.GONE);
            flipper.setDisplayedChild(0);
        } else if (!defaultSelect.isSelected()) {
            selectedColor = settings.getDefaultAccentColor();
            // The picker and the grid are both moved to the default so all three controls agree.
            colorPicker.setColor(selectedColor);
            colorAdapter.setSelectedColor(selectedColor);
            defaultSelect.setSelected(true);
            defaultText.setSelected(true);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A rotation changes the flipper's size, so the picker page is resized to match.
        syncPickerHeight();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = inflater.inflate(R.layout.dialog_accent_color_picker, null);
        settings = SkinManager.getInstance().getCurrentSkin();
        flipper = inflate.findViewById(R.id.accent_color_flipper);
        // Incoming and outgoing pages fade in and out over 150ms each.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(150);
        flipper.setInAnimation(alphaAnimation);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation2.setDuration(150);
        flipper.setOutAnimation(alphaAnimation2);
        colorPicker = inflate.findViewById(R.id.accent_color_picker);
        colorPicker.setOnColorChangedListener(this);
        colorRecycler = inflate.findViewById(R.id.accent_color_recycler);
        // Swatches get 8dp spacing and are laid out four per row below.
        colorRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 8f)));
        colorAdapter = new AccentColorAdapter(inflater, BaseSkinConfig.accentColors);
        colorAdapter.setOnColorSelectedListener(this);
        colorRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        colorRecycler.setAdapter(colorAdapter);
        defaultSelect = inflate.findViewById(R.id.accent_color_default_select);
        defaultText = inflate.findViewById(R.id.accent_color_default_text);
        defaultSelect.setOnClickListener(this);
        defaultText.setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        previousButton = inflate.findViewById(R.id.dialog_button_previous);
        previousButton.setOnClickListener(this);
        // Hidden on the grid page; onCustomColorClick shows it.
        previousButton.setVisibility(View.GONE);
        selectedColor = settings.getThemeColor();
        // If the current theme color equals the default accent, the default row opens already
        // selected.
        boolean isDefault = settings.getThemeColor() == settings.getDefaultAccentColor();
        defaultSelect.setSelected(isDefault);
        defaultText.setSelected(isDefault);

        colorPicker.setColor(selectedColor);
        colorAdapter.setSelectedColor(settings.getThemeColor());
        return inflate;
    }

    public void onStart() {
        super.onStart();
        syncPickerHeight();
    }

    @Override
    public boolean apply(SkinConfig skinSettings, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(skinSettings.isLightTheme() ? 1711276032 : -2130706433, skinSettings.getDefaultAccentColor()));
            return true;
        } else if ("dialogSelectMessage".equals(tag)) {
            ((TextView) view).setTextColor(ColorFilterUtil.createSelectedColorList(skinSettings.getSecondaryTextColor(), skinSettings.getDefaultAccentColor()));
            return true;
        } else {
            return super.apply(skinSettings, tag, view);
        }
    }
}
