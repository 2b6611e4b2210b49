/*
 * Concrete edit-screen adapter whose holders draw each set's cover, with a category icon as
 * fallback, on top of BaseMusicSetAdapter's drag and selection handling.
 */
package app.ui.adapter;

import android.view.View;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.music.image.IconResources;
import app.music.image.MusicImageLoader;

import java.util.List;

public class PlaylistEditAdapter extends BaseMusicSetAdapter {

    public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView,
                               androidx.recyclerview.widget.ItemTouchHelper touchHelper,
                               List<MusicSet> musicSets, List<MusicSet> selectedSet) {
        super(activity, recyclerView, touchHelper, musicSets, selectedSet);
    }

    @Override
    protected PlaylistEditHolder createHolder(View itemView) {
        return new PlaylistEditHolder(itemView);
    }

    public class PlaylistEditHolder extends MusicSetHolder {
        public PlaylistEditHolder(View itemView) {
            super(itemView);
        }

        /**
         * Overriding the holder's bindCover replaces its call to the adapter's bindCover, so the
         * empty base hook is never reached here.
         */
        @Override
        public void bindCover(MusicSet set, int position) {
            MusicImageLoader.loadSetCover(albumImage, set, IconResources.categoryIcon(2, false));
        }
    }
}
