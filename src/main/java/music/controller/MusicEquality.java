/*
 * Two Music objects match when both are non-null and share id and source id.
 */
package music.controller;

import com.prisario.music.entity.Music;

public class MusicEquality implements ItemEquality<Music> {

    @Override
    public boolean isSameItem(Music oldItem, Music newItem) {
        return oldItem != null
                && newItem != null
                && (oldItem.getId() == newItem.getId() && oldItem.getSourceId() == newItem.getSourceId());
    }
}
