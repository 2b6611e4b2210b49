/*
 * Builds menu-style popups that list PopupItem rows in a ListView. Subclasses supply the rows in
 * createItems, which runs in onViewCreated, and they handle taps in onItemSelected and optionally
 * onItemLongSelected; header rows never reach either. The first show2 sizes the window from the
 * items, with the width measured from their titles and icons and the height from getListHeight,
 * and places it just below the anchor, against the right edge, or the left in right-to-left
 * layouts. Each row is styled by overridable bind methods that read the current skin every time
 * the row is bound.
 */
package popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BActivity;

import androidx.core.graphics.ColorUtils;

import java.util.List;

import res.Ids;
import res.Layouts;

import skin.SkinColorHelper;
import skin.SkinConfig;
import skin.SkinManager;

import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import util.ScreenUtil;
import util.ViewUtil;

public abstract class ListPopup<T extends BActivity> extends BasePopup<T> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Recorded by show2 so subclasses can refer to the view the popup opened from.
     */
    protected View anchorView;
    protected ListView listView;
    /**
     * Null until onViewCreated; getWidth and getHeight read it on the first show2.
     */
    protected List<PopupItem> items;

    protected abstract List<PopupItem> createItems();

    protected abstract void onItemSelected(PopupItem popupItem);

    public ListPopup(T activity, boolean initNow) {
        super(activity, initNow);
    }

    protected boolean onItemLongSelected(PopupItem popupItem) {
        return false;
    }

    /**
     * Width that fits the widest title plus the space of the icon columns,
     * but never less than 168dp.
     *
     * @param items The popup content items
     * @return The width in pixels.
     */
    @SuppressWarnings("unused")
    protected int measureContentWidth(List<PopupItem> items) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtil.spToPx(activity, 16));
        int w = 0;
        // Used as a 0/1 flag for whether any item has a check icon.
        int hasIcon = 0;
        boolean hasAltIcon = false;
        for (PopupItem item : items) {
            if (hasAltIcon == false && item.hasAltIcon()) {
                hasAltIcon = true;
            }
            if (hasIcon == 0 && item.hasIcon()) {
                hasIcon = 1;
            }
            // Titles are measured at 16sp, matching the text size bindLabel uses for ordinary
            // rows.
            w = (int) Math.max(w, paint.measureText(item.getTitle(activity)));
        }
        // Example at density 2 with a widest title of 150px: 150 plus 128 gives 278, a check icon
        // adds 80 for 358, an alternate icon adds 64 for 422, and that beats the 336px minimum.
        w += DensityUtil.dp2px(activity, 64);
        if (hasIcon != 0) {
            w += DensityUtil.dp2px(activity, 16 + 24);
        }
        if (hasAltIcon) {
            w += DensityUtil.dp2px(activity, 32);
        }
        return Math.max(DensityUtil.dp2px(activity, 168), w);
    }

    @SuppressWarnings("SameReturnValue")
    protected int getItemMinHeight(Context context) {
        // -1 tells the adapter to leave each row at its layout height.
        return -1;
    }

    @SuppressWarnings({"SameReturnValue", "unused"})
    protected int getListHeight(List<PopupItem> item) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return SkinManager.getInstance().getCurrentSkin().getPopupBackground();
    }

    @Override
    protected int getGravity() {
        // Together with the x offset forced to 0, this pins the popup to the right screen edge, or
        // the left one for right-to-left layouts.
        return LayoutDirectionUtil.isRtl(activity) ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
    }

    @Override
    protected int getHeight() {
        return getListHeight(items);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.popupList;
    }

    @Override
    protected int[] getLocationOffset(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Horizontal placement comes from gravity alone, so the anchor's x position is discarded.
        location[0] = 0;
        if (!ScreenUtil.isTablet(activity)) {
            // The popup starts 8px above the anchor's bottom on phones and 5dp above it on
            // tablets; for example, an anchor at y 100 with height 56 gives 148 on a phone.
            location[1] += anchor.getHeight() - 8;
        } else {
            location[1] += anchor.getHeight() - DensityUtil.dp2px(activity, 5);
        }
        return location;
    }

    @Override
    protected final int getWidth() {
        return measureContentWidth(items);
    }

    @Override
    protected void onViewCreated(View view) {
        // The lookup goes through the container, where initView placed the inflated layout.
        listView = container.findViewById(Ids.popupList);
        items = createItems();
        ItemAdapter adapter = new ItemAdapter(items, activity.getLayoutInflater());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PopupItem item = ((ItemAdapter) parent.getAdapter()).getItem(position);
        // Header rows ignore taps.
        if (!item.isHeader()) {
            onItemSelected(item);
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PopupItem item = ((ItemAdapter) parent.getAdapter()).getItem(position);
        if (item.isHeader()) {
            // Returning false leaves a long press on a header unconsumed.
            return false;
        }
        return onItemLongSelected(item);
    }

    public final void show2(View anchor) {
        // Final so the anchor is always recorded before the base class shows the window.
        anchorView = anchor;
        super.show2(anchor);
    }

    protected void bindBackground(View itemView, PopupItem item, SkinConfig skinSettings) {
        ViewUtil.setBackground(itemView, ColorUtil.createSelector(0, skinSettings.getBackgroundColor()));
    }

    protected void bindTintedIcon(ImageView iconView, PopupItem item, SkinConfig skinSettings) {
        // Only visibility and tint are set here; tintable rows get the text color at alpha 128.
        if (item.isTintable()) {
            iconView.setVisibility(View.VISIBLE);
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ColorUtils.setAlphaComponent(skinSettings.getTextColor(), (int) 128f)));
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    protected void bindCheckIcon(ImageView iconView, PopupItem item, SkinConfig skinSettings) {
        // The tint list has normal, theme-colored and disabled states, and the selected state
        // follows isChecked, so a checked row shows the theme color.
        if (item.hasIcon()) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(item.getIconRes());
            ImageViewCompat.setImageTintList(iconView, ColorFilterUtil.createColorStateList(SkinColorHelper.getNormalColor(skinSettings.getTextColor()), skinSettings.getThemeColor(), SkinColorHelper.getDisabledColor(skinSettings.getTextColor())));
            iconView.setSelected(item.isChecked());
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    protected void bindSelectedIcon(ImageView iconView, PopupItem item, SkinConfig skinSettings) {
        // Tintable rows hide this icon even when they carry an alternate icon, because
        // bindTintedIcon shows their left icon instead; checkedItem rows reach the branch below.
        if (!item.hasAltIcon() || item.isTintable()) {
            iconView.setVisibility(View.GONE);
            return;
        }
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(item.getAltIconRes());
        ImageViewCompat.setImageTintList(iconView, ColorFilterUtil.createColorStateList(SkinColorHelper.getNormalColor(skinSettings.getTextColor()), skinSettings.getThemeColor(), SkinColorHelper.getDisabledColor(skinSettings.getTextColor())));
        iconView.setSelected(item.isChecked());
    }

    protected void bindLabel(TextView labelView, PopupItem item, SkinConfig skinSettings) {
        labelView.setText(item.getTitle(activity));
        // Unit 2 is scaled pixels; headers use 14sp and the text color at alpha 153, ordinary rows
        // use 16sp and the full text color.
        labelView.setTextSize(2, item.isHeader() ? 14.0f : 16.0f);
        labelView.setTextColor(
                item.isHeader()
                        ? ColorUtils.setAlphaComponent(skinSettings.getTextColor(), (int) 153f)
                        : skinSettings.getTextColor());
    }

    private class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<PopupItem> items;

        ItemAdapter(List<PopupItem> list, LayoutInflater inflater) {
            this.items = list;
            this.inflater = inflater;
        }

        public int getCount() {
            // A null list yields an empty popup instead of an error.
            return items == null ? 0 : items.size();
        }

        public PopupItem getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            //noinspection UnnecessaryBoxing
            return Long.valueOf((long) position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // New rows are inflated here; recycled rows reuse the holder stored under the
                // Ids.itemTitle tag key.
                convertView = inflater.inflate(Layouts.popupListItem, parent, false);
                int height = getItemMinHeight(convertView.getContext());
                if (height != -1) {
                    convertView.setMinimumHeight(height);
                    ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                    // Rows inflated without layout params get list params with match-parent width
                    // and the fixed height.
                    if (layoutParams == null) {
                        layoutParams = new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, height);
                    } else {
                        layoutParams.height = height;
                    }
                    convertView.setLayoutParams(layoutParams);
                }
                holder = new ViewHolder(convertView);
                convertView.setTag(Ids.itemTitle, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(Ids.itemTitle);
            }

            // The skin is read on every bind, so rows bound after a skin change use the new
            // colors.
            SkinConfig settings = SkinManager.getInstance().getCurrentSkin();
            PopupItem item = getItem(position);
            bindCheckIcon(holder.getIconCheck(), item, settings);
            bindLabel(holder.getLabel(), item, settings);
            bindSelectedIcon(holder.getIconSelect(), item, settings);
            bindTintedIcon(holder.getIconLeft(), item, settings);
            bindBackground(holder.getRoot(), item, settings);
            return convertView;
        }
    }

    /**
     * Caches the row's child lookups so a recycled row is not searched again.
     */
    protected class ViewHolder {
        private ImageView iconCheck;
        private ImageView iconLeft;
        private ImageView iconSelect;
        private TextView label;
        private View root;

        ViewHolder(View view) {
            root = view;
            iconCheck = view.findViewById(Ids.itemCheckIcon);
            iconSelect = view.findViewById(Ids.itemSelectIcon);
            label = view.findViewById(Ids.itemTitle);
            iconLeft = view.findViewById(Ids.itemLeftIcon);
        }

        public ImageView getIconLeft() {
            return iconLeft;
        }

        public View getRoot() {
            return root;
        }

        public ImageView getIconCheck() {
            return iconCheck;
        }

        public ImageView getIconSelect() {
            return iconSelect;
        }

        public TextView getLabel() {
            return label;
        }
    }
}
