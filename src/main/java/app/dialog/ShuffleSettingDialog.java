/*
 * Lets the user choose which of seven screens show a shuffle button. Each row starts checked or
 * unchecked from MusicPreferences, and tapping a row changes only the in-memory checked flag. OK
 * dismisses the dialog and writes only the flags that differ from the stored ones. When any flag
 * changed, it also updates the overall show-shuffle setting and dispatches a ShuffleChangedEvent
 * through AudioController. Across a state save, the edited list is kept in CacheStore rather than
 * in the Bundle.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.MusicPreferences;

import skin.SkinManager;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.DensityUtil;
import util.ScreenUtil;
import utils.CacheStore;

import base.BaseDialogFragment2;

public class ShuffleSettingDialog extends BaseDialogFragment2 implements View.OnClickListener {

    public static ShuffleSettingDialog newInstance() {
        return new ShuffleSettingDialog();
    }

    private ShuffleItemAdapter adapter;

    private class ShuffleItemAdapter extends RecyclerView.Adapter<ShuffleItemHolder> {

        /**
         * The adapter shares this list with its holders; the holders change each item's checked
         * flag in place, and applySettings reads it.
         */
        List<ShuffleItem> items;
        LayoutInflater inflater;

        ShuffleItemAdapter(LayoutInflater inflater, List<ShuffleItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(ShuffleItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public ShuffleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShuffleItemHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView title;
        ShuffleItem item;

        ShuffleItemHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.shuffle_setting_item_image);
            title = v.findViewById(R.id.shuffle_setting_item_text);
            v.setOnClickListener(this);
            // Each row is skinned on creation, with the dialog acting as the skin handler.
            SkinManager.getInstance().applySkin(v, ShuffleSettingDialog.this);
        }

        void bind(ShuffleItem item) {
            this.item = item;
            title.setText(item.titleRes);
            icon.setSelected(item.checked);
        }

        @Override
        public void onClick(View v) {
            // The new state is written both to the icon and to the bound item, so it survives
            // rebinding and reaches applySettings.
            boolean selected = !icon.isSelected();
            icon.setSelected(selected);
            item.checked = selected;
        }
    }

    private static class ShuffleItem {
        int titleRes;
        int itemId;
        boolean checked;

        public ShuffleItem(int titleRes, int itemId) {
            this.titleRes = titleRes;
            this.itemId = itemId;
            // The starting checked state is the stored preference for this itemId.
            this.checked = MusicPreferences.getInstance().isShowShuffleButton(itemId);
        }
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        if (ScreenUtil.isPortrait(activity)) {
            return super.getDialogWidth(newConfig);
        } else {
            // In landscape the preferred width is 456 dp plus 20 sp plus 20 px, capped at two
            // thirds of the real screen width. At density and font scale 2 that is 912 + 40 + 20 =
            // 972 px. On a 1920 px screen the cap is 1280, so the default width is used.
            int dialogWidth = DensityUtil.dp2px(activity, 456) + DensityUtil.spToPx(activity, 20.0f) + 20;
            int screenWidth = 2 * ScreenUtil.getRealScreenWidth(activity) / 3;
            if (dialogWidth > screenWidth) {
                return screenWidth;
            } else {
                return super.getDialogWidth(newConfig);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new ShuffleItemAdapter(inflater, loadItems(savedInstanceState));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current list, edits included, goes into CacheStore under a fixed key so loadItems
        // can take it back after recreation.
        CacheStore.put("DialogShuffleSettingItems", adapter.items);
    }

    private List<ShuffleItem> loadItems(Bundle savedInstanceState) {
        List<ShuffleItem> items = null;
        if (savedInstanceState != null) {
            items = (List<ShuffleItem>) CacheStore.get("DialogShuffleSettingItems", true);
        }
        // A restored list is used only when it holds exactly seven entries. Otherwise the list is
        // rebuilt from preferences, and unsaved toggles are lost.
        if (items != null && items.size() == 7) {
            return items;
        }
        items = new ArrayList<>(7);
        // Each itemId is the key this row's setting is stored under in MusicPreferences.
        items.add(new ShuffleItem(R.string.home, 0));
        items.add(new ShuffleItem(R.string.playlist, 1));
        items.add(new ShuffleItem(R.string.track, -1));
        items.add(new ShuffleItem(R.string.album, -5));
        items.add(new ShuffleItem(R.string.artist, -4));
        items.add(new ShuffleItem(R.string.genre, -8));
        items.add(new ShuffleItem(R.string.folder, -6));
        return items;
    }

    private void applySettings() {
        boolean changed = false;
        int count = 0;
        for (ShuffleItem item : adapter.items) {
            // Only rows that differ from the stored value are written, while count includes every
            // checked row, changed or not.
            if (item.checked != MusicPreferences.getInstance().isShowShuffleButton(item.itemId)) {
                if (!changed) {
                    changed = true;
                }
                MusicPreferences.getInstance().setShuffleButtonShown(item.itemId, item.checked);
            }
            if (item.checked) {
                count++;
            }
        }
        if (changed) {
            // The overall setting is true when at least one row is checked, and false when all
            // seven are unchecked. Nothing is written or dispatched if no row changed.
            MusicPreferences.getInstance().setShowShuffleButton(count > 0);
            AudioController.getInstance().dispatchEvent(new ShuffleChangedEvent());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // Only the OK button is wired to this listener; the dialog closes and then the
            // settings are saved.
            dismiss();
            applySettings();
        }
    }

    /**
     * Carries no data; receivers of this event only learn that the shuffle-button settings
     * changed.
     */
    public static class ShuffleChangedEvent {
    }
}
