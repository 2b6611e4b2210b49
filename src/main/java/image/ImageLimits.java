package image;

/**
 * Size limits for bitmaps handed to other processes.
 */
public final class ImageLimits {
    /**
     * The largest width or height, in pixels, of artwork sent to the media session.
     */
    public static final int MAX_SIZE = 2048;

    private ImageLimits() {
    }
}
