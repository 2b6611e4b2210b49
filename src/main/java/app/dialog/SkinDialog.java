/*
 * Shows the picture themes in a horizontal list so one can be chosen, with the theme current at
 * opening marked as selected. The themes come from the theme provider in loadInBackground and are
 * handed to the adapter in onDataLoaded. OK keeps whatever theme is applied. Any other way of
 * closing restores the opening theme if a different one was selected.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.PictureTheme;

import skin.SkinConfig;
import skin.SkinManager;

import app.image.BitmapCache;

import java.util.Arrays;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.DensityUtil;

import app.ui.adapter.ThemeSkinAdapter;

import base.BaseDialogFragment;

public class SkinDialog extends BaseDialogFragment implements View.OnClickListener {

    private PictureTheme currentSkin;
    private ThemeSkinAdapter skinAdapter;

    @Override
    protected Drawable getBackgroundDrawable() {
        // The dialog background follows the current skin, which must be a PictureTheme for this
        // cast to succeed.
        return ((PictureTheme) SkinManager.getInstance().getCurrentSkin()).getDrawable();
    }

    @Override
    protected Object loadInBackground(Object param) {
        return SkinManager.getInstance().getThemeProvider().loadThemes(activity);
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        skinAdapter.setThemes((List<PictureTheme>) data);
    }

    @Override
    protected float[] getCornerRadii() {
        // Eight values, an x and a y radius for each corner; the first four get 16dp and the rest
        // stay 0.
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtil.dp2px(activity, 16));
        return radii;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_skin, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        skinAdapter = new ThemeSkinAdapter(activity);
        recyclerView.setAdapter(skinAdapter);
        // Remembered so onDismiss can restore it if the dialog closes without OK.
        currentSkin = (PictureTheme) SkinManager.getInstance().getCurrentSkin();
        skinAdapter.setSelectedTheme(currentSkin);
        loadData();
        return view;
    }

    /**
     * True only when the button that closed the dialog was OK. Closing by any other means leaves
     * it false, so the opening theme is restored.
     */
    private boolean okClicked = false;

    @Override
    public void onClick(View v) {
        okClicked = v.getId() == R.id.dialog_button_ok;
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared BitmapCache once the theme list's views are gone.
        BitmapCache.clear();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!okClicked) {
            PictureTheme selectedTheme = skinAdapter.getSelectedTheme();
            if (null != selectedTheme && !selectedTheme.equals(currentSkin)) {
                SkinManager.getInstance().applyTheme(currentSkin);
            }
        }
    }

    @Override
    public void onSkinChanged(SkinConfig skinConfig) {
        if (null != skinAdapter) {
            // Rebinds every item so the list redraws with the new skin before the base class
            // handles the change.
            skinAdapter.notifyDataSetChanged();
        }
        super.onSkinChanged(skinConfig);
        scrollToPosition(getSkinPosition(skinIndex));
    }
}
