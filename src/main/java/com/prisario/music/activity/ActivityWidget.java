/*
 * Shows the available home-screen widgets in a grid and lets the user add one. A tap asks the
 * launcher to pin the widget when the platform supports it and the device maker is not on a fixed
 * list. Otherwise, or when pinning fails, a tips dialog is shown. The pin request carries a
 * broadcast callback, and a receiver registered in `initView` and removed in `onDestroy` turns it
 * into a success toast.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToolbarUtils;

import app.dialog.WidgetTipsDialog;

import com.prisario.music.activity.base.BaseActivity;

import widget.WidgetInfo;

import decoration.SpaceItemDecoration;

import java.util.List;

import media.plus.music.musicplayer.R;

import utils.AvailabilityChecker;
import utils.CacheStore;
import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.SkinConfig;
import skin.SkinManager;

import theme.ImageBlurUtils;

public class ActivityWidget extends BaseActivity {
    private RecyclerView recyclerView;

    private WidgetAddReceiver widgetReceiver;

    /**
     * Returns `false` below API 26 or when the launcher cannot pin, which makes the caller fall
     * back to the tips dialog. On success the callback broadcasts the action the receiver filters
     * for.
     */
    private boolean requestPinWidget(Context context, Class widgetClass) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName myProvider = new ComponentName(context, widgetClass);
            Intent pinnedWidgetCallbackIntent = new Intent("action_widget_add_success");
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                    pinnedWidgetCallbackIntent, CacheStore.getPendingFlags());
            return appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
        }
        return false;
    }

    /**
     * Makers matched case-insensitively by `isRestrictedDevice`; for them the tips dialog is shown
     * instead of a pin request.
     */
    private final String[] restrictedManufacturers = {"xiaomi", "Meizu", "vivo","coolpad"};

    private boolean isRestrictedDevice() {
        String manufacturer = Build.MANUFACTURER;
        // An unknown, empty manufacturer is treated as restricted. A maker such as "Xiaomi" or
        // "VIVO" matches once both sides are lower-cased.
        if (TextUtils.isEmpty(manufacturer)) return true;
        for (String m : restrictedManufacturers) {
            if (m.toLowerCase().equals(manufacturer.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void registerAddReceiver(boolean add) {
        if (add) {
            widgetReceiver = new WidgetAddReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_widget_add_success");
            registerReceiver(widgetReceiver, filter);
        } else {
            // The null check allows an unregister call when registration never happened; the field
            // is not cleared afterwards.
            if (widgetReceiver != null) {
                unregisterReceiver(widgetReceiver);
            }
        }
    }

    private void updateSpanCount(boolean landscape) {
        // Three columns in landscape, two otherwise.
        recyclerView.setLayoutManager(new GridLayoutManager(this, landscape ? 3 : 2));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.autoSizeTitle(toolbar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8f)));
        // The initial span count is chosen by tablet detection; later changes follow orientation
        // in `onConfigurationChanged`.
        updateSpanCount(ScreenUtil.isTablet(this));
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setItems(WidgetInfo.getWidgetList());
        registerAddReceiver(true);
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetItemViewHolder> {
        private final LayoutInflater inflater;
        private List<WidgetInfo> items;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * IDs are positions, which stay stable because the list is set once and never reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public WidgetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.activity_widget_item, parent, false);
            return new WidgetItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(WidgetItemViewHolder holder, int position) {
            // Skin is reapplied on every bind, since recycled views may have been styled under an
            // earlier skin.
            SkinManager.getInstance().applySkin(holder.itemView);
            WidgetInfo item = items.get(position);
            holder.bind(item);
        }

        public void setItems(List<WidgetInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // `items` is null until `setItems`, so this relies on `initView` calling `setItems`
            // before the first layout pass.
            return items.size();
        }
    }

    private class WidgetItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView title;
        WidgetInfo widgetInfo;

        WidgetItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.widget_image);
            title = itemView.findViewById(R.id.widget_title);
            itemView.setOnClickListener(this);

            // The rounded selector background is built once per holder from the skin current at
            // creation. Its pressed tint is translucent white in dark mode and translucent black
            // otherwise.
            SkinConfig skinConfig = SkinManager.getInstance().getCurrentSkin();
            int bgColor = skinConfig.isDarkMode() ? 0x1AFFFFFF : 0x1A000000;
            int px = DensityUtil.dp2px(ActivityWidget.this, 6);
            Drawable background = ColorUtil.createRoundSelector(bgColor, skinConfig.getBackgroundColor(), px);
            ViewUtil.setBackground(itemView.findViewById(R.id.widget_item), background);
        }

        public void bind(WidgetInfo text) {
            this.widgetInfo = text;
            image.setImageResource(widgetInfo.getImageRes());
            title.setText(widgetInfo.getTitle());
        }

        @Override
        public void onClick(View v) {
            // When the availability check fails, the tap does nothing.
            if (AvailabilityChecker.isAvailable()) {
                if (!isRestrictedDevice() && requestPinWidget(ActivityWidget.this, widgetInfo.getWidgetClass())) {
                    return;
                }
                // 个别手机不支持直接添加快捷窗，这里显示教程
                WidgetTipsDialog dialog = new WidgetTipsDialog();
                dialog.show(ActivityWidget.this.getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Static, so it keeps no reference to the activity; the toast uses the receiving context.
     */
    private static class WidgetAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("action_widget_add_success")) {
                    ToastUtil.show(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerAddReceiver(false);
    }
}
