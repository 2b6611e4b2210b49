package common;

/**
 * Linear interpolation between two values and its inverse.
 */
public final class InterpolationUtil {

    private InterpolationUtil() {
    }

    /**
     * The value at fraction of the way from start to end: 0 gives start, 1 gives end. Fractions
     * outside 0..1 extrapolate.
     */
    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    /**
     * Integer form of lerp, rounded to the nearest int, e.g. -15..15 at 0.3 gives -6.
     */
    public static int lerp(int start, int end, float fraction) {
        return Math.round(start + (end - start) * fraction);
    }

    /**
     * Where value lies between start and end as a fraction: start gives 0, end gives 1. Values
     * outside the range give fractions outside 0..1. Equal start and end give 0.
     */
    public static float progress(float start, float end, float value) {
        if (end == start) {
            return 0f;
        }
        return (value - start) / (end - start);
    }
}
