/*
 * Shows a non-cancelable permission rationale dialog whose settings travel through CacheStore
 * rather than fragment arguments. newInstance stores a RationaleConfig under one fixed key, so it
 * must run before the dialog is shown, and only one pending config can exist at a time.
 * onCreateDialog takes the config back out, attaches a RationaleListener to both buttons and
 * builds the dialog through DialogManager. onAttach picks up callbacks from the parent fragment
 * and the host context. onSaveInstanceState writes the config back so a recreated fragment can
 * find it again.
 */
package com.lb.library.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import utils.CacheStore;

import dialog.DialogManager;

public class RationaleDialogFragment extends AppCompatDialogFragment {
    public static RationaleDialogFragment newInstance(int requestCode, DialogManager.DialogConfig widgetConfig, String[] permissions) {
        RationaleDialogFragment instance = new RationaleDialogFragment();
        CacheStore.put("RationaleDialogFragmentCompat", new RationaleConfig(widgetConfig, requestCode, permissions));
        return instance;
    }

    /**
     * show() commits a fragment transaction, and a commit after state is saved throws
     * IllegalStateException, so the dialog is silently not shown in that case.
     */
    public void showIfNotStateSaved(final FragmentManager fm, final String tag) {
        if (fm.isStateSaved()) {
            return;
        }
        show(fm, tag);
    }

    private PermissionCallbacks.Callback callback;
    private PermissionCallbacks.RationaleCallback rationaleCallback;
    private RationaleConfig dialogConfig;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PermissionCallbacks.Callback) {
                callback = (PermissionCallbacks.Callback) getParentFragment();
            }
            if (getParentFragment() instanceof PermissionCallbacks.RationaleCallback) {
                rationaleCallback = (PermissionCallbacks.RationaleCallback) getParentFragment();
            }
        }
        // The context is checked after the parent fragment, so when both implement an interface,
        // the host context's implementation replaces the parent's.
        if (context instanceof PermissionCallbacks.Callback) {
            callback = (PermissionCallbacks.Callback) context;
        }
        if (context instanceof PermissionCallbacks.RationaleCallback) {
            rationaleCallback = (PermissionCallbacks.RationaleCallback) context;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        setCancelable(false);

        // The config is handed over through CacheStore under a fixed key and removed on read
        dialogConfig = (RationaleConfig) CacheStore.get("RationaleDialogFragmentCompat", true);
        // The read removes the entry, so a second create without a save in between finds null and
        // falls back to a plain default dialog.
        if (dialogConfig == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        RationaleListener dialogListener = new RationaleListener(this, dialogConfig, callback, rationaleCallback);
        DialogManager.DialogConfig widgetConfig = dialogConfig.widgetConfig;
        // The same listener handles both buttons, and it is written into the shared widgetConfig
        // object taken from the cache.
        widgetConfig.positiveListener = dialogListener;
        widgetConfig.negativeListener = dialogListener;
        return DialogManager.createDialog(getActivity(), widgetConfig);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the references keeps the fragment from holding a detached host.
        callback = null;
        rationaleCallback = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Because the read removed the entry, the config is put back here so the recreated
        // instance's onCreateDialog can read it; this stores null if no config was ever read.
        CacheStore.put("RationaleDialogFragmentCompat", dialogConfig);
        super.onSaveInstanceState(outState);
    }
}
