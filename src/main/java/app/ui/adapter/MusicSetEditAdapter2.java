/*
 * Shows music sets as list rows or grid cells and lets the user toggle each set's selection in a
 * shared collection. Subclasses supply the view holder through createViewHolder and may override
 * bindImage to draw artwork. Binding applies the current skin first, then fills the text and the
 * check state from selectedSets. A click flips the check box, updates the collection and asks the
 * activity to refresh its title. gridMode picks the layout through the view type, but setGridMode
 * sends no change notice, so the caller must refresh the adapter before existing rows switch
 * layout.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.MusicSetUtil;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.Collection;
import java.util.List;

import media.plus.music.musicplayer.R;

import skin.OnTextColorListener;
import skin.SkinColorHelper;
import skin.SkinConfig;
import skin.SkinManager;

import util.ColorFilterUtil;
import common.ListUtils;
import util.ViewUtil;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class MusicSetEditAdapter2 extends RecyclerView.Adapter<MusicSetEditAdapter2.ItemViewHolder> implements OnTextColorListener {

    protected final LayoutInflater inflater;
    protected final ActivityMusicSetEdit activity;
    protected final List<MusicSet> musicSets;
    /**
     * Shared with the caller; clicks add and remove sets here, and binding reads membership back
     * through contains.
     */
    protected final Collection<MusicSet> selectedSets;
    public boolean gridMode;

    public MusicSetEditAdapter2(ActivityMusicSetEdit activity, List<MusicSet> musicSets, Collection<MusicSet> selectedSets) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.musicSets = musicSets;
        this.selectedSets = selectedSets;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The skin is applied before binding. The adapter is passed as the listener so
        // apply can style the "selectBox2" view.
        SkinManager.getInstance().applySkin(holder.itemView, this);
        holder.bindItem(musicSets.get(position), position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 inflates the list row layout; any other type inflates the grid layout.
        return createViewHolder(inflater.inflate(viewType == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid, parent, false));
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(musicSets);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 means grid and 1 means list; these values must match the check in onCreateViewHolder.
        return gridMode ? 2 : 1;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public boolean apply(SkinConfig config, Object key, View view) {
        if ("selectBox2".equals(key)) {
            if (view instanceof ImageView) {
                Drawable ucb = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected_bg);
                Drawable uc = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected);
                DrawableCompat.setTintList(ucb, ColorStateList.valueOf(0x33000000));
                DrawableCompat.setTintList(uc, ColorStateList.valueOf(SkinColorHelper.getNormalColor(config.getTextColor())));
                Drawable unselect = new LayerDrawable(new Drawable[]{ucb, uc});
                Drawable select = activity.getResources().getDrawable(R.drawable.vector_multi_select_selected);
                DrawableCompat.setTintList(select, ColorStateList.valueOf(config.getThemeColor()));
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(ColorFilterUtil.STATE_SELECTED, select);
                drawable.addState(ColorFilterUtil.STATE_DEFAULT, unselect);
                // The drawable starts in the default state; the view's selected flag, set in
                // bindItem and onClick, then picks which layer shows.
                drawable.setState(ColorFilterUtil.STATE_DEFAULT);
                ((ImageView) view).setImageDrawable(drawable);
            }
            return true;
        }
        return false;
    }

    /**
     * Empty hook that subclasses override to load artwork into the image view.
     */
    protected void bindImage(ImageView image, MusicSet musicSet, int position) {

    }

    /**
     * Subclasses return their ItemViewHolder for the inflated row. Because it is an inner class,
     * it must be created through this adapter instance.
     */
    protected abstract ItemViewHolder createViewHolder(View view);

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView checkBox;
        public TextView title;
        public TextView artist;
        public MusicSet musicSet;
        public ImageView image;
        public TextView count;

        /**
         * checkBox must exist in both layouts, while count may be missing, hence the null checks.
         * The check box is made non-clickable so taps reach the row and toggle through onClick.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            checkBox.setClickable(false);
            image = itemView.findViewById(R.id.music_item_image);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            count = itemView.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
        }

        public void bindItem(MusicSet musicSet, int position) {
            this.musicSet = musicSet;
            bindImage(musicSet, position);
            // Count is hidden first because holders are recycled; only folder sets show it again.
            if (count != null) ViewUtil.setGone(count, true);
            // -6 marks a folder set
            if (this.musicSet.getId() == -6) {
                // For folder sets the name holds a path: the title shows its last segment and the
                // subtitle the full path, so "/music/rock" shows "rock".
                title.setText(new File(this.musicSet.getName()).getName());
                artist.setText(this.musicSet.getName());
                if (count != null) {
                    count.setText(MusicSetUtil.describeTrackCount(this.musicSet.getMusicCount()));
                    count.setVisibility(View.VISIBLE);
                }
            } else {
                title.setText(this.musicSet.getName());
                artist.setText(MusicSetUtil.getSetSubtitle(this.musicSet));
            }
            checkBox.setSelected(selectedSets.contains(this.musicSet));
        }

        public void bindImage(MusicSet musicSet, int position) {
            MusicSetEditAdapter2.this.bindImage(image, musicSet, position);
        }

        @Override
        public void onClick(View v) {
            // The check box's visual state is flipped first and then mirrored into selectedSets,
            // so the two stay in step only while binding set them equal.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) selectedSets.add(musicSet);
            else selectedSets.remove(musicSet);
            activity.updateTitle();
        }
    }
}
