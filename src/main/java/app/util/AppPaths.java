/*
 * Fixed directory paths under the external storage root, computed once when the class loads. Each
 * ends in a slash so a file name can be appended directly.
 */
package app.util;

import android.os.Environment;

public class AppPaths {

   public static final String storageRoot = Environment.getExternalStorageDirectory().getPath();


    public static final String lyricsDir = storageRoot + "/MusicPlayer9Grid/lyrics/";

    public static final String imagesDir = storageRoot + "/MusicPlayer9Grid/images/";
    public static final String skinDir = storageRoot + "/MusicPlayer9Grid/skin/";
    public static final String backupsDir = storageRoot + "/MusicPlayer9Grid/backups/";
    public static final String downloadDir = storageRoot + "/MusicPlayer9Grid/download/";


}
