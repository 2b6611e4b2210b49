/*
 * Shows a fixed grid of six menu tiles, each built in the constructor from a title string, a
 * background color and an icon. getView inflates or reuses a tile view, stores a MenuViewHolder on
 * it under the R.id.selected_view tag and binds the tile's item. updateCounts, updateRecentCounts
 * and equalizeItemHeights find the visible holders through that same tag on the GridView's current
 * children, so they only work after getView has tagged those views. A tile click builds an action
 * chosen by the tile's title and hands it to AdHelper.showFeaturesInterstitial instead of running
 * it directly.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AdHelper;
import app.util.MusicSetUtil;

import com.prisario.music.activity.ActivityAlbum;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * 主界面的菜单
 */
public class MainMenuAdapter extends BaseAdapter {
    /**
     * Used both to inflate tile views and as the context for starting activities and building
     * music sets on click.
     */
    private BaseActivity activity;
    /**
     * Order matters: updateCounts maps counts[i] to index i, and updateRecentCounts writes to
     * fixed indices 3 and 5.
     */
    private final List<MenuItem2> items;

    public MainMenuAdapter(BaseActivity activity) {
        this.activity = activity;
        this.items = new ArrayList<>(6);
        // Index 0; the add order here fixes each tile's grid position and the indices that the
        // count update methods rely on.
        items.add(new MenuItem2(R.string.library, 0xcc4795f3, R.drawable.main_local));
        items.add(new MenuItem2(R.string.folder, 0xccfa975a, R.drawable.main_folder));
        items.add(new MenuItem2(R.string.favorite, 0xccf99595, R.drawable.main_favourite));
        items.add(new MenuItem2(R.string.recent_play, 0xcc7bbfea, R.drawable.main_recent_play));
        items.add(new MenuItem2(R.string.recent_add, 0xcc00d998, R.drawable.main_recent_add));
        items.add(new MenuItem2(R.string.most_play, 0xccc591f2, R.drawable.main_most_play));
    }

    /**
     * 设置名称文字高度一致
     */
    public void equalizeItemHeights(GridView gridView) {
        // The listener runs just before the next frame is drawn, when the children are laid out
        // and their heights are known.
        gridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this a one-shot pass; without it, each later frame
                // would measure and resize again.
                gridView.getViewTreeObserver().removeOnPreDrawListener(this);


                // 找到最大的名称高度
                int maxHeight = 0;
                // Set only when a measured height differs from a non-zero running maximum. For
                // heights 40, 40, 60 it turns true at the third tile, and for 60, 40 at the
                // second. When all heights are equal, no layout params are touched.
                boolean needUnify = false;
                List<TextView> textViews = new ArrayList<>(6);
                int childCount = gridView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View itemView = gridView.getChildAt(i);
                    // Views that lack a MenuViewHolder under this tag are skipped, so only tiles
                    // built by getView take part.
                    Object holder = itemView.getTag(R.id.selected_view);
                    if (!(holder instanceof MenuViewHolder)) {
                        continue;
                    }
                    TextView nameView = ((MenuViewHolder) holder).nameView;
                    int nameHeight = nameView.getHeight();
                    if (maxHeight != 0 && maxHeight != nameHeight) {
                        needUnify = true;
                    }
                    maxHeight = Math.max(maxHeight, nameHeight);
                    textViews.add(nameView);
                }
                if (needUnify) {
                    for (TextView textView : textViews) {
                        ViewGroup.LayoutParams lp = textView.getLayoutParams();
                        if (lp != null) {
                            // Every collected name view gets the tallest height as a fixed pixel
                            // value, including the view that set it.
                            lp.height = maxHeight;
                            textView.setLayoutParams(lp);
                        }
                    }

                }
                // Returning false cancels this frame, so nothing is drawn with mismatched heights
                // before the new layout takes effect.
                return false;
            }
        });
    }


    /**
     * counts needs exactly one entry per item, in constructor order; any other length ignores the
     * whole array. Only the visible tiles are refreshed now, and other tiles show the new count
     * the next time getView binds them.
     */
    public void updateCounts(GridView gridView, int[] counts) {
        if (counts.length != items.size()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setCount(counts[i]);
        }
        int childCount = gridView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = gridView.getChildAt(i);
            Object holder = itemView.getTag(R.id.selected_view);
            if (holder instanceof MenuViewHolder) {
                ((MenuViewHolder) holder).refreshCount();
            }
        }
    }

    /**
     * 只刷新最近播放和最多播放的数量
     */
    public void updateRecentCounts(GridView gridView, int recentPlayCount, int mostPlayCount) {
        // Indices 3 and 5 follow the constructor order, which puts recent play and most play at
        // those positions; reordering the tiles requires changing them here.
        items.get(3).setCount(recentPlayCount);  // 最近播放
        items.get(5).setCount(mostPlayCount);    // 最多播放

        int childCount = gridView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = gridView.getChildAt(i);
            Object holder = itemView.getTag(R.id.selected_view);
            if (holder instanceof MenuViewHolder) {
                ((MenuViewHolder) holder).refreshCount();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which is stable because the list never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView == null) {
            // A new view is created only when no recycled view is offered, and its holder is
            // stored under the tag that the other methods look up.
            convertView = activity.getLayoutInflater().inflate(R.layout.fragment_main_item, null);
            holder = new MenuViewHolder(convertView);
            convertView.setTag(R.id.selected_view, holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag(R.id.selected_view);
        }
        // Binding runs on every call because a recycled view may have shown a different tile.
        holder.bind(getItem(position));
        return convertView;
    }

    /**
     * Holds the fixed data for one tile. count starts at 0 until one of the count update methods
     * sets it.
     */
    private static class MenuItem2 {
        private int color;
        private int titleRes;
        private int iconRes;
        private int count;

        /**
         * The constructor takes its arguments in the order title, color, icon, which differs from
         * the field order.
         */
        public MenuItem2(int titleRes, int color, int image) {
            this.titleRes = titleRes;
            this.color = color;
            this.iconRes = image;
        }

        public int getColor() {
            return color;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getCount2() {
            return count;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Kept non-static so click handling can reach the adapter's activity.
     */
    private class MenuViewHolder implements View.OnClickListener {
        private final View itemView;
        private final ImageView image;
        private final TextView nameView;
        private final TextView countView;
        private MenuItem2 item;

        public MenuViewHolder(View itemView) {
            this.itemView = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.main_item_image);
            this.nameView = (TextView) itemView.findViewById(R.id.main_item_name);
            this.countView = (TextView) itemView.findViewById(R.id.main_item_count);
            // The whole tile is clickable. onClick reads item when the click happens, so it always
            // follows the latest bind.
            itemView.setOnClickListener(this);
        }

        private void openLibrary() {
            ActivityAlbum.start(activity, -1);
        }

        private void openFolder() {
            ActivityAlbum.start(activity, -6);
        }

        private void openFavoriteSet(MusicSet set) {
            ActivityAlbumMusic.start(activity, set);
        }

        private void openRecentPlaySet(MusicSet set) {
            ActivityAlbumMusic.start(activity, set);
        }
        private void openRecentAddSet(MusicSet set) {
            ActivityAlbumMusic.start(activity, set);
        }
        private void openMostPlaySet(MusicSet set) {
            ActivityAlbumMusic.start(activity, set);
        }

        public void bind(MenuItem2 item) {
            this.item = item;
            itemView.setBackgroundColor(item.getColor());
            image.setImageResource(item.getIconRes());
            nameView.setText(item.getTitleRes());
            countView.setText(String.valueOf(item.getCount2()));
        }

        /**
         * Updates only the count text. It needs bind to have run first, because item is null
         * before that.
         */
        public void refreshCount() {
            countView.setText(String.valueOf(item.getCount2()));
        }

        @Override
        public void onClick(View v) {
            Runnable onOpen;
            // The action is chosen by comparing title resource ids, so every tile title must stay
            // distinct. A title that matches none of the branches returns without doing anything.
            if (R.string.library == item.getTitleRes()) {
                /*open library*/
                onOpen = this::openLibrary;
            } else if (R.string.folder == item.getTitleRes()) {
                /*open folder*/
                onOpen = this::openFolder;
            } else if (R.string.favorite == item.getTitleRes()) {
                /*open favorite*/
                MusicSet favoriteSet = MusicSetUtil.createFavoriteSet(activity);
                // Each of the four set branches builds a fresh set at click time and upper-cases
                // its name before opening it.
                favoriteSet.setName(favoriteSet.getName().toUpperCase());
                onOpen = () -> openFavoriteSet(favoriteSet);

            } else if (R.string.recent_play == item.getTitleRes()) {
                /*open recent play*/
                MusicSet recentPlaySet = MusicSetUtil.createRecentPlaySet(activity);
                recentPlaySet.setName(recentPlaySet.getName().toUpperCase());
                onOpen = () -> openRecentPlaySet(recentPlaySet);
            } else if (R.string.recent_add == item.getTitleRes()) {
                /*open recent add*/
                MusicSet recentAddSet = MusicSetUtil.createRecentAddSet(activity);
                recentAddSet.setName(recentAddSet.getName().toUpperCase());
                onOpen = () -> openRecentAddSet(recentAddSet);
            } else if (R.string.most_play == item.getTitleRes()) {
                /*open most play*/
                MusicSet mostPlaySet = MusicSetUtil.createMostPlaySet(activity);
                mostPlaySet.setName(mostPlaySet.getName().toUpperCase());
                onOpen= () -> openMostPlaySet(mostPlaySet);
            } else {
                return;
            }
            // The chosen action is passed along as a Runnable rather than called here, so AdHelper
            // decides when it runs.
            AdHelper.showFeaturesInterstitial(activity, true, onOpen);
        }
    }
}
