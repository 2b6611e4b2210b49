/*
 * Search-list entry for a music set, matched on its display title only. The title is computed
 * once: for a set whose id is -6 it is FileUtil.getFileName applied to the name, otherwise the
 * name itself, and its lowercase copy serves matches. getDescription depends on the id, and
 * isPlayable returning false marks the item as a set for the adapter.
 */
package app.musiclist;

import app.util.MusicSetUtil;

import com.prisario.music.entity.MusicSet;

import common.FileUtil;

public class MusicSetItem implements SearchableItem {
    private final MusicSet musicSet;
    private final String title;
    private final String titleLower;

    public MusicSetItem(MusicSet set) {
        this.musicSet = set;
        int type = set.getId();
        String raw = set.getName();
        this.title = type == -6 ? FileUtil.getFileName(raw) : raw;
        // A null title throws NullPointerException here.
        this.titleLower = title.toLowerCase();
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public boolean matches(String lowerKeyword) {
        // Only the title is searched; the description text is not.
        return titleLower.contains(lowerKeyword);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        // A set with id -4 shows a subtitle from MusicSetUtil; every other set shows text built
        // from its track count.
        if (musicSet.getId() == -4) {
            return MusicSetUtil.getSetSubtitle(musicSet);
        }
        return MusicSetUtil.describeTrackCount(musicSet.getMusicCount());
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MusicSetItem.class != o.getClass()) return false;
        MusicSetItem that = (MusicSetItem) o;
        // Equality and hashing follow the wrapped MusicSet.
        return !(musicSet != null ? !musicSet.equals(that.musicSet) : that.musicSet != null);
    }

    @Override
    public int hashCode() {
        return musicSet != null ? musicSet.hashCode() : 0;
    }
}
