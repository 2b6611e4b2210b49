/*
 * Exposes one layout view id as a constant that the static initializer sets.
 */
package resids;

import media.plus.music.musicplayer.R;

public final class ResIds {
    public static final int resourceId;

    static {
        resourceId = R.id.rc_first_layout;
    }
}
