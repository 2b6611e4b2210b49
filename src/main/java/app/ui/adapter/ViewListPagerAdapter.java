/*
 * Pages a ViewPager through a list of views built by the caller. Each page's view is added to the
 * pager when instantiated, serves as its own key, and is removed again when destroyed. No state is
 * saved or restored. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the
 * pager treat every page as changed, removing and re-adding them all.
 */
package app.ui.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

    private ArrayList<View> pages;

    public ViewListPagerAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        // Removes the view stored at this position rather than the object passed in. The two are
        // the same as long as the list does not change between instantiate and destroy.
        View view = pages.get(position);
        ((ViewPager) container).removeView(view);
    }

    @Override
    public void finishUpdate(@NonNull View container) {

    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        // The container must be a ViewPager. A view can have only one parent, so each listed view
        // can be shown by one pager at a time.
        View view = pages.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {

    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(@NonNull View container) {

    }
}
