package outputstream;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * An abstraction representing the destination to which data is written.
 */
public interface OutputTarget {

    /**
     * Opens a stream to which data can be written. This method may return
     * null if the output stream could not be opened.
     *
     * @return the output stream to be written to
     */
    OutputStream openStream() throws FileNotFoundException;

    /**
     * Finishes writing to a stream. Implementations close the stream passed in.
     * If writing failed, implementations delete what the stream was written to.
     *
     * @param stream the stream returned by {@link #openStream()}
     * @param succeeded whether writing succeeded, false if it did not
     */
    void finishStream(OutputStream stream, boolean succeeded);

}
