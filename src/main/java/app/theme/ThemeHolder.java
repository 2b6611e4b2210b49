/*
 * Holds a skin configuration with an int type, both fixed at construction; the TYPE_ constants
 * give 0 for default, 1 for picture and 2 for night.
 */
package app.theme;

import skin.SkinConfig;

public class ThemeHolder {

    public static int TYPE_PICTURE = 1;
    public static int TYPE_NIGHT = 2;
    public static int TYPE_DEFAULT = 0;

    private int type;
    private SkinConfig theme;

    public ThemeHolder(int type, SkinConfig theme) {
        this.type = type;
        this.theme = theme;
    }

    public SkinConfig getTheme() {
        return theme;
    }

    public int getType() {
        return type;
    }
}
