/*
 * A general confirmation dialog whose title, message, OK label and optional checkbox row are
 * filled in by a DialogItemBase picked from an integer mode. The factories store the mode in the
 * arguments bundle and put any FavouriteBuilder into CacheStore under a single shared key.
 * onCreateView reads that key back and builds the callback from the mode and the data. The
 * callback is attached while the view exists and detached in onDestroyView. onSaveInstanceState
 * writes the data back into the cache so that a recreated dialog finds it again.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.playlistdialog.DialogItemBase;
import app.playlistdialog.FavouriteBuilder;

import media.plus.music.musicplayer.R;

import utils.CacheStore;
import util.ColorFilterUtil;

import base.BaseDialogFragment2;

import skin.SkinConfig;

/**
 * The view fields are assigned only in onCreateView, so the public setters and getDeleteSelectBox
 * work only after the view has been created.
 */
public class CommonDialog extends BaseDialogFragment2 implements View.OnClickListener {
    private AppCompatImageView deleteSelectBox;
    private View extraLayout;
    private DialogItemBase callback;
    private FavouriteBuilder bindingData;
    private View rootView;
    private TextView messageView;
    private TextView titleView;
    private TextView okButton;

    public static CommonDialog newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", type);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Only one value is kept under this cache key, so onCreateView reads whatever binding was put
     * there last. When bindingData is null the key is left untouched.
     */
    public static CommonDialog newInstance(int type, FavouriteBuilder bindingData) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", type);
        // The binding data is handed over through the cache, not the bundle
        if (bindingData != null) {
            CacheStore.put("BaseDialogBinding_DATA", bindingData);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * titleView is still null before onCreateView runs, so calling this earlier throws a
     * NullPointerException.
     */
    public void setTitle(int id) {
        setTitle(activity.getString(id));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // OK hands control to the mode's callback, which decides what happens next, including
        // whether to dismiss. Cancel always dismisses.
        if (id == R.id.dialog_button_ok) {
            callback.onOkClick(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // Tapping anywhere on the extra row toggles the box's selected state. The callback can
            // read that state through getDeleteSelectBox.
            deleteSelectBox.setSelected(!deleteSelectBox.isSelected());
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.dialog_common, null);
        titleView = rootView.findViewById(R.id.dialog_title);
        messageView = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelectBox = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden, and a callback can reveal it with setExtraVisible.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        okButton = rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            int mode = arguments.getInt("mode");
            // If nothing was put under the shared key, bindingData stays null and create receives
            // null for the mode.
            bindingData = (FavouriteBuilder) CacheStore.get("BaseDialogBinding_DATA", true);
            callback = DialogItemBase.create(mode, bindingData);
        }
        // When no callback could be built, or there were no arguments, the dialog dismisses itself
        // but still returns the inflated view.
        if (callback != null) {
            callback.attach(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    public void onDestroyView() {
        if (callback != null) {
            callback.detach(this);
        }
        super.onDestroyView();
    }

    /**
     * The binding is put back into the cache so that, after the fragment is recreated,
     * onCreateView can read it from the same key.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bindingData != null) {
            CacheStore.put("BaseDialogBinding_DATA", bindingData);
        }
    }

    public Activity getHostActivity() {
        return activity;
    }

    public AppCompatImageView getDeleteSelectBox() {
        return deleteSelectBox;
    }

    public void setMessage(int id) {
        setMessage(activity.getString(id));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setOkText(int id) {
        setOkText(activity.getString(id));
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setExtraVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        // Views tagged "dialogMessage" take the skin's text colour, as text colour for a TextView
        // or as a tint for an ImageView. Returning true marks the tag as handled even when the
        // view is neither type.
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(config.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(config.getTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The select box gets a state list built from the text and theme colours, so its
                // selected and unselected states show different tints.
                ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(config.getTextColor(), config.getThemeColor()));
            }
            return true;
        } else {
            return super.apply(config, tag, view);
        }
    }
}
