package model;

import android.graphics.Bitmap;

/**
 * What the home-screen widgets show besides the song: the cover of the current song, once its
 * artwork has loaded.
 */
public class PlayerSettings {
    private static final PlayerSettings INSTANCE = new PlayerSettings();

    private Bitmap coverBitmap;

    private PlayerSettings() {
    }

    public static PlayerSettings getSettings() {
        return INSTANCE;
    }

    /**
     * The current song's cover, or null while none has loaded or the song has none.
     */
    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }
}
