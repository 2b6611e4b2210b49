package common;

/**
 * A one-argument callback that answers true or false. Some callers use it as a plain callback
 * and ignore the answer.
 */
public interface Predicate<T> {

    boolean test(T value);
}
