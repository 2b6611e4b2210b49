/*
 * Concrete SelectableItemAdapter that fills covers through MusicImageLoader: songs load their own
 * cover, passing the IconResources.categoryIcon(-1, false) icon along, while folders only get a
 * placeholder icon.
 */
package app.ui.adapter;

import android.widget.ImageView;

import common.FileUtil;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

public class DefaultSelectableAdapter extends SelectableItemAdapter {
    public DefaultSelectableAdapter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    protected void loadMusicCover(ImageView imageView, Music music) {
        MusicImageLoader.loadMusicCover(imageView, music, IconResources.categoryIcon(-1, false));
    }

    @Override
    protected void loadSetCover(ImageView imageView, MusicSet musicSet) {
        // The folder icon depends on whether FileUtil.isHidden reports the folder path as hidden.
        MusicImageLoader.setPlaceholder(imageView, IconResources.folderIcon(FileUtil.isHidden(musicSet.getPath())));
    }
}
