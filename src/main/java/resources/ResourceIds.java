/*
 * Exposes the image_frame_view view id from the app's R class as a single constant.
 */
package resources;

import media.plus.music.musicplayer.R;

/**
 * 描述:常量参数
 */
public final class ResourceIds {
    public static final int lookupId = R.id.image_frame_view;
}
