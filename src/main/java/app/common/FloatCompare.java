package app.common;

/**
 * Float comparison with a small tolerance for rounding error.
 */
public final class FloatCompare {

    private static final float EPSILON = 0.00001f;

    private FloatCompare() {
    }

    /**
     * True when a and b differ by less than 0.00001.
     */
    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
