package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.List;

import media.plus.music.musicplayer.R;

import util.ScreenUtil;
import util.ViewUtil;

/**
 * Single-choice list dialogs described by a NotificationConfig: a title, one row per item with
 * the selected row marked, and a cancel button. A tapped row goes to the config's listener, which
 * closes the dialog itself (TrackedDialog.clear()).
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    /**
     * What a list dialog shows and how it looks.
     */
    public static class NotificationConfig {
        /**
         * When false the dialog keeps its default look and the colour and background fields are
         * not used.
         */
        public boolean customized;
        public Drawable background;
        public int titleColor;
        /**
         * The text colour of the rows.
         */
        public int messageColor;
        /**
         * The tint of the selected row's mark.
         */
        public int accentColor;
        /**
         * The text colour and background of the selected row.
         */
        public int positiveColor;
        public Drawable positiveBackground;
        /**
         * The text colour and background of the cancel button; the other rows share the
         * background.
         */
        public int negativeColor;
        public Drawable negativeBackground;

        public CharSequence title;
        public List<String> items;
        /**
         * The row shown as selected, or -1 for none.
         */
        public int selectedIndex = -1;
        /**
         * The mark drawn at the end of the selected row; 0 for none.
         */
        public int selectedIconRes;
        public AdapterView.OnItemClickListener itemClickListener;

        /**
         * A config listing the items, with the context theme's text colours and accent colour.
         */
        public static NotificationConfig create(Context context, List<String> items) {
            NotificationConfig config = new NotificationConfig();
            config.items = items;
            TypedArray array = context.obtainStyledAttributes(new int[]{
                    android.R.attr.textColorPrimary, R.attr.colorAccent});
            config.titleColor = array.getColor(0, 0xDE000000);
            config.messageColor = config.titleColor;
            config.accentColor = array.getColor(1, 0xFF009688);
            array.recycle();
            config.positiveColor = config.accentColor;
            config.negativeColor = config.accentColor;
            return config;
        }
    }

    /**
     * Shows the list dialog in the activity.
     */
    public static void show(Activity activity, NotificationConfig config) {
        final TrackedDialog dialog = new TrackedDialog(activity, config);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_list, null);
        TextView titleView = view.findViewById(R.id.dialog_list_title);
        titleView.setText(config.title);
        ViewUtil.setGone(titleView, config.title == null);
        ListView listView = view.findViewById(R.id.dialog_list_view);
        listView.setAdapter(new ItemAdapter(config));
        listView.setOnItemClickListener(config.itemClickListener);
        if (config.selectedIndex >= 0) {
            listView.setSelection(config.selectedIndex);
        }
        TextView cancelView = view.findViewById(R.id.dialog_list_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (config.customized) {
            titleView.setTextColor(config.titleColor);
            cancelView.setTextColor(config.negativeColor);
            ViewUtil.setBackground(cancelView, copy(config.negativeBackground));
        }
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            if (config.customized && config.background != null) {
                window.setBackgroundDrawable(config.background);
            }
            window.setLayout((int) (Math.min(ScreenUtil.getScreenWidth(activity),
                    ScreenUtil.getScreenHeight(activity)) * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * A drawable of its own for each view, since one drawable keeps one state.
     */
    private static Drawable copy(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable().mutate();
    }

    private static class ItemAdapter extends BaseAdapter {
        private final NotificationConfig config;

        ItemAdapter(NotificationConfig config) {
            this.config = config;
        }

        @Override
        public int getCount() {
            return config.items == null ? 0 : config.items.size();
        }

        @Override
        public Object getItem(int position) {
            return config.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_item, parent, false);
            }
            boolean selected = position == config.selectedIndex;
            TextView textView = view.findViewById(R.id.dialog_list_item_text);
            textView.setText(config.items.get(position));
            ImageView iconView = view.findViewById(R.id.dialog_list_item_icon);
            if (selected && config.selectedIconRes != 0) {
                iconView.setImageResource(config.selectedIconRes);
                iconView.setSelected(true);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
            if (config.customized) {
                textView.setTextColor(selected ? config.positiveColor : config.messageColor);
                ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(config.accentColor));
                ViewUtil.setBackground(view, copy(selected ? config.positiveBackground : config.negativeBackground));
            }
            return view;
        }
    }
}
