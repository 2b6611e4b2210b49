/*
 * Maps folder, list and category codes to drawable resource ids for the music screens. Most
 * methods choose between a plain and a theme-skin variant by a boolean. The category methods
 * switch on negative type codes and on 1 for favourites, and fall back to the generic list icon
 * for any code they do not list.
 */
package app.music.image;

import media.plus.music.musicplayer.R;

public class IconResources {

    public static int defaultFolderIcon() {
        return R.drawable.main_folder_simple_t;
    }

    /**
     * A theme skin gets the extra-simple folder drawable; otherwise the simple one is used.
     */
    public static int folderIcon(boolean isThemeSkin) {
        if (isThemeSkin) {
            return R.drawable.main_folder_extra_simple;
        }
        return R.drawable.main_folder_simple;
    }

    /**
     * Same plain or theme-skin choice, for hidden folders, with its own pair of drawables.
     */
    public static int hiddenFolderIcon(boolean isThemeSkin) {
        if (isThemeSkin) {
            return R.drawable.main_hidden_folder_extra_simple;
        }
        return R.drawable.main_hidden_folder_item_simple;
    }

    public static int hiddenMusicIcon() {
        return R.drawable.default_hide_music;
    }

    /**
     * A folder gets the same drawable as defaultFolderIcon; anything else gets the lyrics
     * drawable.
     */
    public static int folderOrLrcIcon(boolean isFolder) {
        return isFolder ? R.drawable.main_folder_simple_t : R.drawable.vector_default_lrc;
    }

    /**
     * Large variants exist only for the four codes listed below; any other code, including -1,
     * gets the large default album drawable.
     */
    public static int largeIcon(int type) {
        //  -4-艺术家, -5-专辑, -6-文件夹, -8-风格
        if (type == -8) {
            return R.drawable.grene_large;
        } else if (type == -6) {
            return R.drawable.folder_large;
        } else if (type == -5) {
            return R.drawable.album_large;
        } else if (type == -4) {
            return R.drawable.artist_large;
        }
        return R.drawable.default_album_identify_large;
    }

    /**
     * Non-themed shortcut; MusicImageLoader passes -1 for a track and a set's id for a set.
     */
    public static int categoryIconDefault(int type) {
        return categoryIcon(type, false);
    }

    public static int categoryIcon(int type, boolean isThemeSkin) {
        // Only -4, -5 and -8 have theme-skin variants; every other case ignores isThemeSkin.
        int imageId;
        switch (type) {
            case -2:
                imageId = R.drawable.main_recent_play_simple;
                break;
            case -3:
                imageId = R.drawable.main_recent_add_simple;
                break;
            case -4:
                imageId = isThemeSkin ? R.drawable.th_artist_lang : R.drawable.main_artist_simple;
                break;
            case -5:
                imageId = isThemeSkin ? R.drawable.th_album_lang : R.drawable.main_album_simple;
                break;
            case -6:
                imageId = R.drawable.main_folder_simple;
                break;
            case -8:
                imageId = isThemeSkin ? R.drawable.th_genres_lang : R.drawable.main_genre_simple;
                break;
            case -11:
                imageId = R.drawable.main_most_play_simple;
                break;
            case -14:
                imageId = R.drawable.main_hidden_folder_simple;
                break;
            case -16:
                imageId = R.drawable.main_directory_simple;
                break;
            case 1:
                imageId = R.drawable.main_favourite_simple;
                break;
            // -1 gives the default album drawable, which MusicImageLoader uses as a track cover
            // placeholder.
            case -1:
                imageId = R.drawable.default_album_identify;
                break;
            default:
                imageId = R.drawable.main_list_simple;
                break;
        }
        return imageId;
    }


    /**
     * Same table as categoryIcon except that -16 has no case, so it gets the default list icon
     * here rather than the directory icon.
     */
    public static int categoryIconCompact(int type, boolean isThemeSkin) {
        int imageId;
        switch (type) {
            case -2:
                imageId = R.drawable.main_recent_play_simple;
                break;
            case -3:
                imageId = R.drawable.main_recent_add_simple;
                break;
            case -4:
                imageId = isThemeSkin ? R.drawable.th_artist_lang : R.drawable.main_artist_simple;
                break;
            case -5:
                imageId = isThemeSkin ? R.drawable.th_album_lang : R.drawable.main_album_simple;
                break;
            case -6:
                imageId = R.drawable.main_folder_simple;
                break;
            case -8:
                imageId = isThemeSkin ? R.drawable.th_genres_lang : R.drawable.main_genre_simple;
                break;
            case -11:
                imageId = R.drawable.main_most_play_simple;
                break;
            case -14:
                imageId = R.drawable.main_hidden_folder_simple;
                break;
            case 1:
                imageId = R.drawable.main_favourite_simple;
                break;
            case -1:
                imageId = R.drawable.default_album_identify;
                break;
            default:
                imageId = R.drawable.main_list_simple;
                break;
        }
        return imageId;
    }
}
