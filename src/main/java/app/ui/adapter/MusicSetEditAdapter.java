/*
 * Adapts MusicSetEditAdapter2 by supplying a row holder that changes only how each set's cover is
 * chosen. A set with id -6 gets a folder icon picked by whether FileUtil.isHidden reports its name
 * as hidden. Every other set gets IconResources.categoryIcon for its id and the current gridMode.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import common.FileUtil;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * 继承后，只需实现创建和绑定的方法即可
 */
public class MusicSetEditAdapter extends MusicSetEditAdapter2 {

    public MusicSetEditAdapter(ActivityMusicSetEdit activity,
                               List<MusicSet> musicSetList, List<MusicSet> selectedList) {
        super(activity, musicSetList, selectedList);
    }


    @Override
    protected ItemViewHolder createViewHolder(View itemView) {
        // Each row created by the parent adapter gets this subclass, so bindImage below decides
        // the cover.
        return new EditSetViewHolder(itemView);
    }

    // 文件夹(-6)与其他分类使用不同的图标
    public class EditSetViewHolder extends MusicSetEditAdapter2.ItemViewHolder {
        public EditSetViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindImage(MusicSet musicSet, int position) {
            // The folder branch ignores gridMode, while the category branch passes it through.
            if (musicSet.getId() == -6) {
                MusicImageLoader.loadSetCover(image, musicSet, IconResources.folderIcon(FileUtil.isHidden(musicSet.getName())));
            } else {
                MusicImageLoader.loadSetCover(image, musicSet, IconResources.categoryIcon(musicSet.getId(), gridMode));
            }
        }
    }
}
