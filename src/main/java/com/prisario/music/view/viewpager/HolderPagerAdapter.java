package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter whose pages are view holders: each page the pager shows gets a holder from
 * createHolder, filled by bindHolder. After notifyPagesChanged, pages whose holder is outdated (or
 * whose position no longer exists) are rebuilt; the others stay as they are.
 */
public abstract class HolderPagerAdapter extends PagerAdapter {

    private final List<Holder> holders = new ArrayList<>();

    /**
     * Makes the holder of a new page; index is the page position it is made for.
     */
    public abstract Holder createHolder(int index);

    /**
     * Fills the holder's view for the page at holder.getPosition().
     */
    public abstract void bindHolder(Holder holder);

    /**
     * Whether the holder no longer shows what its position holds now, so its page must be rebuilt.
     */
    public boolean isHolderOutdated(Holder holder) {
        return false;
    }

    /**
     * The holders of the pages the pager holds now.
     */
    public List<Holder> getHolders() {
        return holders;
    }

    /**
     * Tells the pager that the pages changed.
     */
    public void notifyPagesChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Holder holder = createHolder(position);
        holder.position = position;
        container.addView(holder.view);
        holders.add(holder);
        bindHolder(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Holder holder = (Holder) object;
        container.removeView(holder.view);
        holders.remove(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Holder) object).view == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Holder holder = (Holder) object;
        if (holder.position >= getCount() || isHolderOutdated(holder)) {
            return POSITION_NONE;
        }
        return holder.position;
    }

    /**
     * One page: its view and the position it shows.
     */
    public static class Holder {
        public final View view;
        private int position;

        public Holder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}
