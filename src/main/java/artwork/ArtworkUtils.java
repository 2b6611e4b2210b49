package artwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import app.music.image.ImageStyle;
import app.util.StoragePaths;

/**
 * Where artwork comes from, and the checks and files around loading it.
 */
public class ArtworkUtils {

    /**
     * MediaStore's album art; an album id is appended.
     */
    private static final String ALBUM_ART_URI = "content://media/external/audio/albumart/";

    /**
     * True when no image may be loaded for this context: it is null, or an activity that is
     * finishing or destroyed (Glide refuses destroyed activities).
     */
    public static boolean isInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * The song's chosen picture (a path or URL), else its album's art in MediaStore, else null.
     */
    public static String getMusicArtwork(Music music) {
        if (music == null) {
            return null;
        }
        if (music.getAlbumPic() != null) {
            return music.getAlbumPic();
        }
        return music.getAlbumId() > 0 ? ALBUM_ART_URI + music.getAlbumId() : null;
    }

    /**
     * The set's chosen picture, else the MediaStore art of the album its songs came from, else
     * null.
     */
    public static String getSetArtwork(MusicSet set) {
        if (set == null) {
            return null;
        }
        if (set.getAlbumNetPath() != null) {
            return set.getAlbumNetPath();
        }
        return set.getAlbumId() > 0 ? ALBUM_ART_URI + set.getAlbumId() : null;
    }

    /**
     * Shows the drawable resource and cancels a load still running for the view, so a recycled
     * row does not receive an old picture.
     */
    public static void showDefault(ImageView view, int resId) {
        if (!isInvalid(view.getContext())) {
            Glide.with(view.getContext()).clear(view);
        }
        view.setImageResource(resId);
    }

    /**
     * Shows the style's tile, like showDefault(ImageView, int).
     */
    public static void showDefault(ImageView view, ImageStyle style) {
        if (!isInvalid(view.getContext())) {
            Glide.with(view.getContext()).clear(view);
        }
        view.setImageDrawable(style.getDrawable());
    }

    /**
     * Loads the song's artwork as a bitmap into the target; a song without artwork ends in the
     * target's onLoadFailed.
     */
    public static void load(Context context, Music music, Target<Bitmap> target) {
        if (isInvalid(context)) {
            return;
        }
        Glide.with(context).asBitmap().load(getMusicArtwork(music)).into(target);
    }

    /**
     * A new, empty file for a cropped picture: in the skins folder for a theme picture, in the
     * pictures folder for artwork. The name is the current time, so earlier pictures are kept.
     */
    public static File createArtworkFile(boolean skin) {
        File dir = new File(skin ? StoragePaths.getSkinsDir() : StoragePaths.getPicturesDir());
        dir.mkdirs();
        return new File(dir, (skin ? "skin_" : "artwork_") + System.currentTimeMillis() + ".jpg");
    }
}
