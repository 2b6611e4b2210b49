/*
 * Supplies cover images for the rows of AbstractMusicAdapter. Songs load their cover through
 * MusicImageLoader with the hidden-music icon passed along, while music sets only get a folder
 * placeholder.
 */
package app.ui.adapter;

import android.widget.ImageView;

import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import common.FileUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

public class MusicCoverAdapter extends AbstractMusicAdapter {

    public MusicCoverAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicCover(ImageView imageView, Music item) {
        MusicImageLoader.loadMusicCover(imageView, item, IconResources.hiddenMusicIcon());
    }

    @Override
    protected void loadSetCover(ImageView imageView, MusicSet item) {
        // Sets never load artwork. A set whose path FileUtil.isHidden reports as hidden gets the
        // hidden folder icon; all others get the plain folder icon.
        MusicImageLoader.setPlaceholder(imageView, FileUtil.isHidden(item.getPath()) ? IconResources.hiddenFolderIcon(false) : IconResources.folderIcon(false));
    }
}
