package common;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers. A null list counts as empty everywhere.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * A test on one element.
     */
    public interface Predicate<T> {
        boolean test(T element);
    }

    /**
     * A test that picks elements to remove.
     */
    public interface Condition<T> extends Predicate<T> {
    }

    /**
     * A test that picks elements to keep.
     */
    public interface Filter<T> extends Predicate<T> {
    }

    /**
     * Number of elements, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when index is not a valid position in the list, which is always so for a null list.
     */
    public static boolean isInvalidIndex(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    /**
     * True when both lists hold equal elements in the same order. Two null lists are equal; a
     * null list and an empty one are not.
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i);
            Object y = b.get(i);
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Position of the first element that passes the test, or -1.
     */
    public static <T> int indexOf(List<T> list, Predicate<? super T> predicate) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (predicate.test(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A new list with the function applied to each element, in order. A null list gives an
     * empty one.
     */
    public static <T, R> List<R> map(List<T> list, Function<? super T, ? extends R> function) {
        List<R> result = new ArrayList<>(size(list));
        if (list != null) {
            for (T element : list) {
                result.add(function.apply(element));
            }
        }
        return result;
    }

    /**
     * Removes every element that passes the test and returns how many were removed.
     */
    public static <T> int removeIf(Collection<T> collection, Predicate<? super T> predicate) {
        int count = 0;
        if (collection != null) {
            Iterator<T> iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (predicate.test(iterator.next())) {
                    iterator.remove();
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Keeps only the elements that pass the filter.
     */
    public static <T> void applyFilter(List<T> list, Predicate<? super T> filter) {
        if (list != null) {
            Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!filter.test(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Moves every element of source that passes the test to the end of target, keeping their
     * order. The test sees each element of source once, front to back.
     */
    public static <T> void collectMatching(List<T> source, List<T> target, Predicate<? super T> predicate) {
        if (source != null) {
            Iterator<T> iterator = source.iterator();
            while (iterator.hasNext()) {
                T element = iterator.next();
                if (predicate.test(element)) {
                    iterator.remove();
                    target.add(element);
                }
            }
        }
    }

    /**
     * A new modifiable list holding just this element.
     */
    public static <T> List<T> singletonList(T element) {
        List<T> list = new ArrayList<>(1);
        list.add(element);
        return list;
    }
}
