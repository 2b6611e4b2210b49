/*
 * Adapter behind a MenuDialog's list: the dialog builds it from createMenuItems and passes itself,
 * so it serves both as the skin handler for each bound row and as the target of row taps. Each
 * bind fills a recycled row's icon and title from its item and repaints it with the current skin.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import media.plus.music.musicplayer.R;

import skin.SkinManager;

/**
 * The rows of a MenuDialog: one icon and title per MenuItem, in list order. A tap hands the item
 * to the dialog's onMenuItemClick.
 */
public class MenuItems extends RecyclerView.Adapter<MenuItems.ItemHolder> {

    private final List<MenuItem> items;
    private final MenuDialog dialog;

    /**
     * Rows are themed with the skin, the dialog claiming its tags first.
     */
    MenuItems(List<MenuItem> items, MenuDialog dialog) {
        this.items = items;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_bottom_menu_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        MenuItem item = items.get(position);
        // Holders are recycled, so the item is reset on every bind; onClick reads this field and
        // so always reports the entry the row shows now.
        holder.item = item;
        holder.iconView.setImageResource(item.getIconRes());
        // getId is a string resource id, so this uses setText(int), which looks the title up in
        // the app's resources.
        holder.textView.setText(item.getId());
        // Runs on every bind, so a reused row takes the skin that is current when it is bound.
        SkinManager.getInstance().applySkin(holder.itemView, SkinManager.getInstance().getCurrentSkin(), dialog);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView iconView;
        final TextView textView;
        MenuItem item;

        ItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.bottom_menu_item_icon);
            textView = itemView.findViewById(R.id.bottom_menu_item_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The field stays null until the holder's first bind, so a tap on a row that has never
            // been bound is ignored.
            if (item != null) {
                dialog.onMenuItemClick(item);
            }
        }
    }

    /**
     * One menu entry. Its title string resource is also its id.
     */
    public static class MenuItem {
        /**
         * getId returns this value, so two items with the same title have the same id.
         */
        private final int titleRes;
        private final int iconRes;

        private MenuItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public static MenuItem create(int titleRes, int iconRes) {
            return new MenuItem(titleRes, iconRes);
        }

        /**
         * The title string resource.
         */
        public int getId() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
