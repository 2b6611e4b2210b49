/*
 * Lets the user reorder the main tabs by dragging and switch each tab's visibility, then stores
 * the list on OK. The tab list lives in the adapter and is edited in place: drags swap entries,
 * and the select buttons flip each tab's show flag. Across recreation the edited list is parked in
 * CacheStore and picked up again in onCreateView; otherwise it comes from
 * MainTabHelper.loadTabList. Saving compares against a fresh load and writes only when the two
 * differ.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.MainTabHelper;

import skin.SkinManager;

import app.drag.DragCallback;
import app.drag.DragStateListener;
import app.drag.ItemMoveListener;

import java.util.Collections;
import java.util.List;

import media.plus.music.musicplayer.R;

import common.AppLog;
import utils.CacheStore;
import util.DensityUtil;
import common.ListUtils;
import util.ScreenUtil;

import base.BaseDialogFragment2;

public class TabManagerDialog extends BaseDialogFragment2 implements View.OnClickListener {

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    /**
     * Drives drags. It is created in onCreateView, and holders call startDrag on it when their
     * handle is pressed.
     */
    private ItemTouchHelper touchHelper;
    private TabAdapter adapter;

    private class TabAdapter extends RecyclerView.Adapter<TabItemHolder> implements ItemMoveListener {

        LayoutInflater inflater;
        List<MainTabHelper.TabChild> tabs;

        TabAdapter(LayoutInflater inflater, List<MainTabHelper.TabChild> tabs) {
            this.tabs = tabs;
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Swaps only when both positions lie inside 0..count-1; out-of-range moves are
            // ignored.
            if (tabs != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(tabs, fromPosition, toPosition);
            }
        }

        @NonNull
        @Override
        public TabItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TabItemHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TabItemHolder holder, int position) {
            MainTabHelper.TabChild tab = tabs.get(position);
            holder.bind(tab);
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }

    private class TabItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, DragStateListener {

        TextView titleText;
        ImageView dragHandle, selectButton;
        MainTabHelper.TabChild tabItem;

        TabItemHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.tab_manager_item_drag);
            titleText = itemView.findViewById(R.id.tab_manager_item_text);
            selectButton = itemView.findViewById(R.id.tab_manager_item_select);
            selectButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            SkinManager.getInstance().applySkin(itemView, TabManagerDialog.this);
        }

        void bind(MainTabHelper.TabChild tab) {
            tabItem = tab;
            titleText.setText(MainTabHelper.getTabName(activity, tab.id, true));
            selectButton.setSelected(tab.show);
            // Resets the alpha that a drag may have left at 0.8 when this holder was last used.
            itemView.setAlpha(1F);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8F);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1F);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes only ACTION_DOWN, so a drag starts on the first touch of the handle.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onClick(View v) {
            boolean show = !selectButton.isSelected();
            // Showing a tab is always allowed, but hiding one is allowed only while more than one
            // tab is shown, so at least one stays visible. With two shown, hiding one works, and
            // the remaining one then ignores taps.
            if (show || countSelected() > 1) {
                selectButton.setSelected(show);
                tabItem.show = show;
            }
        }

        private int countSelected() {
            int count = 0;
            // Counts over the whole adapter list, this tab included; a null list counts as 0.
            List<MainTabHelper.TabChild> tabs = adapter.tabs;
            if (null != tabs) {
                for (MainTabHelper.TabChild tab : tabs) {
                    if (tab.show) {
                        count++;
                    }
                }
            }
            return count;
        }
    }


    private void saveTabs() {
        List<MainTabHelper.TabChild> selected = adapter.tabs;
        // Compared with a fresh load so that an unchanged list is not written again.
        List<MainTabHelper.TabChild> original = MainTabHelper.loadTabList();
        if (!ListUtils.isEqual(selected, original)) {
            MainTabHelper.saveTabList(selected);
        }
    }

    @Override
    protected int calcDialogHeight(Configuration newConfig) {
        // Tablets use the base height. Elsewhere the content needs 456dp plus 20dp plus 20px, and
        // if that exceeds two thirds of the screen height, the dialog is capped there; otherwise
        // the base height is used. At density 3 on a 2000px screen: 1368 + 60 + 20 = 1448, which
        // is more than 1333, so 1333 is returned.
        if (ScreenUtil.isTablet(activity)) {
            return super.calcDialogHeight(newConfig);
        }
        int height = DensityUtil.dp2px(activity, 456) +
                DensityUtil.dp2px(activity, 20) + 20;
        int max = ScreenUtil.getScreenHeight(activity) * 2 / 3;
        return height > max ? max : super.calcDialogHeight(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tab_manager, null);
        ((TextView) view.findViewById(R.id.tab_manager_title)).setText(buildTitle());
        RecyclerView recyclerView = view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Long-press dragging is off; TabItemHolder.onTouch starts drags from the handle instead.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        List<MainTabHelper.TabChild> tabs = null;
        // After recreation, the list parked in onSaveInstanceState is used, so unsaved reordering
        // and toggles survive. If the cache returns nothing, the stored list is loaded.
        if (null != savedInstanceState) {
            tabs = (List<MainTabHelper.TabChild>) CacheStore.get("DialogTabManagerItems", true);
        }
        if (null == tabs) {
            tabs = MainTabHelper.loadTabList();
            if (AppLog.DEBUG) {
                Log.e("TAG", "onCreateView :" + tabs);
            }
        }
        adapter = new TabAdapter(inflater, tabs);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only OK writes the tab list; cancel just closes the dialog.
        if (id == R.id.dialog_button_ok) {
            saveTabs();
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    private CharSequence buildTitle() {
        // The title string holds a "%s" placeholder. An ImageSpan over those two characters draws
        // the drag icon in its place, tinted with the skin's theme color and sized 24dp square.
        String title = activity.getResources().getString(R.string.tab_manager_title);
        SpannableString spannable = new SpannableString(title);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.vector_item_drag_black);
        if (null != drawable) {
            // Wrapping and mutating keeps the tint on this copy, not on the drawable shared from
            // resources.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, SkinManager.getInstance().getCurrentSkin().getThemeColor());
            int dimen = DensityUtil.dp2px(activity, 24);
            drawable.setBounds(0, 0, dimen, dimen);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            int index = title.indexOf("%s");
            spannable.setSpan(span, index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parks the edited list, in its current order and with its current flags, for onCreateView
        // to restore.
        CacheStore.put("DialogTabManagerItems", adapter.tabs);
    }
}
