package app.music.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import media.plus.music.musicplayer.R;

/**
 * Glide target for a cover image: a song without artwork, or a failed load, shows the default
 * cover rather than the cover of the song shown before.
 */
public class CoverTarget extends DrawableImageViewTarget {

    public CoverTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (errorDrawable != null) {
            super.onLoadFailed(errorDrawable);
        } else {
            view.setImageResource(R.drawable.default_album_identify);
        }
    }
}
