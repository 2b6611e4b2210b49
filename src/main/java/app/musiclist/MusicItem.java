/*
 * Search-list entry for one song, matching a keyword against its title and artist. Both strings
 * are lowercased once in the constructor so matches only runs contains checks; equality and
 * hashing follow the wrapped Music.
 */
package app.musiclist;

import com.prisario.music.entity.Music;

public class MusicItem implements SearchableItem {
    private final Music music;
    private final String titleLower;
    private final String descLower;

    public MusicItem(Music music) {
        this.music = music;
        // Throws NullPointerException if the title or artist is null, so both must be set.
        this.titleLower = music.getTitle().toLowerCase();
        this.descLower = music.getArtist().toLowerCase();
    }

    @Override
    public boolean isPlayable() {
        // True tells SearchResultAdapter it may cast this item to MusicItem and treat it as a
        // song.
        return true;
    }

    @Override
    public boolean matches(String lowerKeyword) {
        // The keyword must already be lowercase: title "Blue" is cached as "blue", which matches
        // "blu" but not "Blu".
        return titleLower.contains(lowerKeyword) || descLower.contains(lowerKeyword);
    }

    @Override
    public String getTitle() {
        return music.getTitle();
    }

    @Override
    public String getDescription() {
        return music.getArtist();
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MusicItem.class != o.getClass()) return false;
        MusicItem musicItem = (MusicItem) o;
        // Items wrapping equal Music objects compare equal and share a hash code.
        return !(music != null ? !music.equals(musicItem.music) : musicItem.music != null);
    }

    @Override
    public int hashCode() {
        return music != null ? music.hashCode() : 0;
    }
}
