package v4;

import com.bumptech.glide.request.RequestOptions;

/**
 * Shared Glide options of image loads.
 */
public final class ImageOptions {

    /**
     * A cover filling its square view, cropped at the centre.
     */
    public static final RequestOptions cover = new RequestOptions().centerCrop();

    private ImageOptions() {
    }
}
