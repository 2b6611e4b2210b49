/*
 * Walks the user through four paged tips on adding a widget, each an image page with a caption. A
 * ViewPager with an inner adapter shows the images, and the arrow buttons step between pages
 * within bounds. onPageSelected keeps the caption, the dot indicators and the arrow enabled states
 * matched to the current page. The root layout's ratio comes from the screen orientation, set when
 * the view is built and again on every configuration change.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareUtils;

import skin.SkinConfig;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import util.ColorFilterUtil;
import util.DensityUtil;
import util.ScreenUtil;

import dialog.TrackedDialog;

import base.BaseDialogFragment2;

public class WidgetTipsDialog extends BaseDialogFragment2 implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * One list feeds the adapter copy, the dot count, the arrow bounds and the caption lookup; it
     * is filled in onCreateView.
     */
    private List<TipItem> tipItems;
    private SquareFrameLayout squareLayout;
    private ViewPager tipsPager;
    private TextView tipsText;
    private ImageView leftArrow, rightArrow;
    private LinearLayout indicatorLayout;

    private void updateSquare(Configuration newConfig) {
        if (squareLayout != null) {
            // Landscape uses 9/16 and other orientations 1.56; the null check skips this before
            // the view exists.
            float ratio = ScreenUtil.isLandscape(newConfig) ? 9.0f / 16.0f : 1.56f;
            SquareUtils.Square square = SquareUtils.create(0, ratio);
            squareLayout.setSquare(square);
        }
    }

    @Override
    public void onClick(View v) {
        // Moves one page left or right and ignores moves past either end, e.g. left on page 0 or
        // right on page 3 of four; other ids do nothing.
        int currentItem;
        int id = v.getId();
        if (id == R.id.dialog_widget_left) {
            currentItem = tipsPager.getCurrentItem() - 1;
            if (currentItem < 0) {
                return;
            }
        } else if (id != R.id.dialog_widget_right) {
            return;
        } else {
            currentItem = tipsPager.getCurrentItem() + 1;
            if (currentItem >= tipItems.size()) {
                return;
            }
        }
        tipsPager.setCurrentItem(currentItem);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquare(newConfig);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_widget, container, false);
        // The inflated root is itself the SquareFrameLayout, so its ratio is set at once from the
        // current configuration.
        this.squareLayout = (SquareFrameLayout) inflate;
        updateSquare(activity.getResources().getConfiguration());
        this.tipsText = (TextView) inflate.findViewById(R.id.tips);
        this.leftArrow = (ImageView) inflate.findViewById(R.id.dialog_widget_left);
        this.leftArrow.setOnClickListener(this);
        this.rightArrow = (ImageView) inflate.findViewById(R.id.dialog_widget_right);
        this.rightArrow.setOnClickListener(this);
        this.tipsPager = (ViewPager) inflate.findViewById(R.id.dialog_widget_pager);
        this.tipsPager.addOnPageChangeListener(this);
        TipPagerAdapter tipPagerAdapter = new TipPagerAdapter();
        this.tipsPager.setAdapter(tipPagerAdapter);
        this.tipItems = new ArrayList();
        this.tipItems.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        this.tipItems.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        this.tipItems.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        this.tipItems.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        // setItems copies the list and notifies the pager, so the adapter attached above receives
        // its pages here.
        tipPagerAdapter.setItems(this.tipItems);
        this.indicatorLayout = (LinearLayout) inflate.findViewById(R.id.dialog_widget_indicator);
        int indicatorSize = DensityUtil.dp2px(this.activity, 6.0f);
        int indicatorMargin = DensityUtil.dp2px(this.activity, 10.0f);
        // Adds one 6 dp dot per tip, with a 10 dp left margin on every dot after the first, tinted
        // by selected state from the skin's secondary text and theme colors.
        for (int i = 0; i < this.tipItems.size(); i++) {
            AppCompatImageView appCompatImageView = new AppCompatImageView(this.activity);
            appCompatImageView.setImageResource(R.drawable.shape_indicator_circle);
            ImageViewCompat.setImageTintList(appCompatImageView, ColorFilterUtil.createSelectedColorList(SkinManager.getInstance().getCurrentSkin().getSecondaryTextColor(), SkinManager.getInstance().getCurrentSkin().getThemeColor()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i > 0) {
                layoutParams.leftMargin = indicatorMargin;
            }
            this.indicatorLayout.addView(appCompatImageView, layoutParams);
        }
        // Sets up caption, dots and arrows for the first page; it must follow the creation of the
        // tip list, caption view, arrows and dots, since onPageSelected reads all of them.
        onPageSelected(0);
        return inflate;
    }

    public void onDestroyView() {
        TrackedDialog.clear(this.activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selects only the dot at the current position; the left arrow is disabled on the first
        // page and the right arrow on the last.
        for (int index = 0; index < this.indicatorLayout.getChildCount(); index++) {
            this.indicatorLayout.getChildAt(index).setSelected(index == position);
        }
        this.tipsText.setText(this.tipItems.get(position).textId);
        this.leftArrow.setEnabled(position > 0);
        this.rightArrow.setEnabled(position < this.tipItems.size() - 1);
    }

    public boolean apply(SkinConfig skinConfig, Object tag, View view) {
        // Other tags go to the base class; dialogArrow views get a tint state list built from the
        // skin's text and theme colors.
        if (!"dialogArrow".equals(tag)) {
            return super.apply(skinConfig, tag, view);
        }
        int selectedColor = skinConfig.getThemeColor();
        ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.tintStateListFixed(skinConfig.getTextColor(), selectedColor));
        return true;
    }

    /**
     * Pairs a caption string id with an image drawable id; the constructor takes the text id
     * first.
     */
    private class TipItem {
        private int imageId;
        private int textId;

        public TipItem(int textId, int imageId) {
            this.textId = textId;
            this.imageId = imageId;
        }
    }

    /**
     * Keeps its own copy of the tips; each page is a freshly inflated view that serves as both the
     * page and its key object.
     */
    private class TipPagerAdapter extends PagerAdapter {
        private final List<TipItem> items;

        private TipPagerAdapter() {
            this.items = new ArrayList();
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            TipItem tipItem = this.items.get(position);
            // The item layout's root is an ImageView; it is inflated without attaching and then
            // added to the pager by hand.
            View inflate = WidgetTipsDialog.this.getLayoutInflater().inflate(R.layout.dialog_widget_item, viewGroup, false);
            ((ImageView) inflate).setImageResource(tipItem.imageId);
            viewGroup.addView(inflate);
            return inflate;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages match by identity because instantiateItem returns the view itself as the key.
            return view == object;
        }

        public void setItems(List<TipItem> list) {
            // Replaces its contents instead of holding the caller's list, then tells the pager the
            // count changed.
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }
}
