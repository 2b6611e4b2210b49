/*
 * Common view of a search result row: title, description, keyword test and whether it is a song.
 */
package app.musiclist;

public interface SearchableItem {

    boolean isPlayable();

    boolean matches(String lowerKeyword);

    String getTitle();

    String getDescription();
}
