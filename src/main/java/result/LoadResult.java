package result;

/**
 * The outcome of loading a value: the data, or null with a code that tells why. Codes -1 and -2
 * mean nothing was found; other codes mean the source could not be read.
 */
public class LoadResult<T> {

    public T data;
    public int code;
}
