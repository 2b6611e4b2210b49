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

    /**
     * Length of the array, 0 for null.
     */
    public static <T> int getLength(T[] array) {
        return array == null ? 0 : array.length;
    }
}
