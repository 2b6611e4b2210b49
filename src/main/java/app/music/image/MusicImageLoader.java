/*
 * Static helpers that load track and set artwork into image views through Glide. Each load first
 * asks ArtworkUtils.isInvalid about the context and starts no request when it answers true. The
 * artwork path comes from ArtworkUtils, and the fallbacks are drawable ids from R or
 * IconResources. Paths ending in "gif" are loaded as animated GIFs and other images skip Glide's
 * default animation; some calls also add a fixed size, a centre crop, a circle or a blur.
 */
package app.music.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.SkinImageView;

import media.plus.music.musicplayer.R;

import artwork.ArtworkUtils;
import skin.SkinManager;
import util.ScreenUtil;

public class MusicImageLoader {

    public static void setPlaceholder(ImageView view, int placeholder) {
        // Shows the placeholder through ArtworkUtils directly, without a Glide request.
        ArtworkUtils.showDefault(view, placeholder);
    }

    public static void loadMusicCoverDefault(ImageView view, Music music) {
        loadMusicCover(view, music, R.drawable.default_album_identify);
    }

    public static void loadMusicCover(ImageView view, Music music, int res) {
        loadImage(view, ArtworkUtils.getMusicArtwork(music), res);
    }

    public static void loadSetCover(ImageView view, MusicSet set, int res) {
        loadImage(view, ArtworkUtils.getSetArtwork(set), res);
    }

    /**
     * The set's picture, with the style's tile while loading and when the set has none.
     */
    public static void loadMusicSet(ImageView view, MusicSet set, ImageStyle style) {
        loadSetCoverPlaceholder(view, set, style.getDrawable());
    }

    public static void loadSetCoverPlaceholder(ImageView view, MusicSet set, Drawable placeholder) {
        if (ArtworkUtils.isInvalid(view.getContext())) {
            return;
        }
        String imgUrl = ArtworkUtils.getSetArtwork(set);
        RequestBuilder<?> builder;
        // A null path takes the non-GIF branch, where the placeholder also serves as the error
        // drawable.
        if (imgUrl != null && imgUrl.endsWith("gif")) {
            builder = Glide.with(view.getContext()).asGif().load(imgUrl).placeholder(placeholder).error(placeholder);
        } else {
            // dontAnimate skips the transition Glide would apply when the image arrives.
            builder = Glide.with(view.getContext()).load(imgUrl).placeholder(placeholder).error(placeholder).dontAnimate();
        }
        // Both branches are centre-cropped to the view's bounds.
        builder.centerCrop().into(view);
    }

    public static void loadImage(ImageView view, String imgUrl, int res) {
        if (ArtworkUtils.isInvalid(view.getContext())) {
            return;
        }
        RequestBuilder<?> builder;
        if (imgUrl != null && imgUrl.endsWith("gif")) {
            builder = Glide.with(view.getContext()).asGif().load(imgUrl).placeholder(res).error(res);
        } else {
            builder = Glide.with(view.getContext()).load(imgUrl).placeholder(res).error(res).dontAnimate();
        }
        // Unlike loadSetCoverPlaceholder, no crop is applied here.
        builder.into(view);
    }

    public static void loadSkinCover(SkinImageView view, Music music) {
        String url = ArtworkUtils.getMusicArtwork(music);
        loadSkinUrl(view, url);
    }

    /**
     * Shows the picture at url (a path or URL), small and blurred, as a background.
     */
    public static void loadSkinUrl(SkinImageView view, String url) {
        if (ArtworkUtils.isInvalid(view.getContext())) {
            return;
        }
        // The request is cut to a seventh of the screen width and a tenth of its height (154 x 192
        // on a 1080 x 1920 screen) before the radius-40 blur. The view's current drawable stays as
        // the placeholder, and a failed load shows transparent.
        Glide.with(view.getContext()).asBitmap().load(url).override(ScreenUtil.getScreenWidth(view.getContext()) / 7, ScreenUtil.getScreenHeight(view.getContext()) / 10)
                .placeholder(view.getDrawable()).format(DecodeFormat.PREFER_ARGB_8888).error(new ColorDrawable(0)).transform(BlurTransformation.DEFAULT).into(view);
    }

    public static void loadCoverArgb(final ImageView view, Music music, int defaultResId) {
        if (ArtworkUtils.isInvalid(view.getContext())) {
            return;
        }
        int size = ScreenUtil.getCoverSize(view.getContext());
        // A square request at the screen cover size, circle-cropped; ARGB_8888 keeps the corners
        // transparent.
        Glide.with(view.getContext()).asBitmap()
                .load(ArtworkUtils.getMusicArtwork(music)).placeholder(defaultResId).format(DecodeFormat.PREFER_ARGB_8888)
                .error(defaultResId).transform(CircleTransformation.INSTANCE)
                .override(size, size)
                .into(view);
    }

    public static void loadEmptyCover(ImageView view, int imgRes) {
        Context context = view.getContext();
        if (ArtworkUtils.isInvalid(context)) {
            return;
        }
        // The skin's background colour is filled in only when the view has none, so an existing
        // background is kept.
        if (view.getBackground() == null) {
            view.setBackgroundColor(SkinManager.getInstance().getCurrentSkin().getBackgroundColor());
        }
        // Loading an empty string through Glide sets imgRes as both placeholder and error
        // drawable, and replaces any earlier request on the view.
        Glide.with(context).asBitmap().load("").placeholder(imgRes).error(imgRes).dontAnimate().into(view);
    }

    public static void loadCoverLarge(ImageView view, Music music) {
        if (ArtworkUtils.isInvalid(view.getContext())) {
            return;
        }
        int size = ScreenUtil.getCoverSize(view.getContext());
        Glide.with(view.getContext()).asBitmap()
                .load(ArtworkUtils.getMusicArtwork(music)).placeholder(R.drawable.default_album_identify_large)
                .error(R.drawable.default_album_identify_large)
                .override(size, size)
                .into(view);
    }


    public static void loadCoverFallback(ImageView view, Music music, int imgRes) {
        // The placeholder comes from categoryIconDefault(-1), the default album drawable.
        loadMusicCover(view, music, IconResources.categoryIconDefault(-1));
    }

    public static void loadSetCoverFallback(ImageView view, MusicSet set, int imgRes) {
        // The set's id is used as a category code, so id 1 falls back to the favourites icon, -5
        // to the album icon and an unlisted id to the list icon.
        loadSetCover(view, set, IconResources.categoryIconDefault(set.getId()));
    }

    public static void loadSetBitmap(Context context, Target<Bitmap> target, MusicSet set, int res) {
        if (ArtworkUtils.isInvalid(context)) {
            return;
        }
        // res is used as a pixel size: the bitmap is requested and centre-cropped to res x res,
        // then handed to the target instead of a view.
        Glide.with(context).asBitmap().load(ArtworkUtils.getSetArtwork(set))
                .override(res, res).centerCrop()
                .into(target);
    }

}
