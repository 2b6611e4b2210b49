// Stand-in for the ad SDK's AppWallView, a list header of promoted apps shown above an artist's
// songs. There are no promoted apps, so the header is an empty view of no height.
package com.prisario.music.view;

import android.content.Context;
import android.view.View;

import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * The promoted-app header of a song list.
 */
public class AppWallView {

    private final View view;

    public AppWallView(Context context) {
        view = new View(context);
    }

    /**
     * The albums the header would pick promoted apps for. Not used here.
     */
    public void setAlbums(List<MusicSet> albums) {
    }

    /**
     * The header row's view.
     */
    public View getView() {
        return view;
    }
}
