package common;

/**
 * Null-safe array helpers.
 */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    /**
     * Position of the first element equal to value, or -1 (also for a null array).
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
}
